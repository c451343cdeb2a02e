#!/usr/bin/env python3
"""Recomputes the pom's list of left-out files: compiles the main sources (and then src/test/java) together, leaves
out every file with an error, and repeats until the rest compiles, so that the set left out is closed.
Run from the project's root: python3 .ci/excludes.py   (writes pom.xml between the EXCLUDES/TESTEXCLUDES markers)."""
import glob, os, re, subprocess, sys, tempfile

def run_javac(files, cp, out):
    lst = os.path.join(out, 'sources.txt')
    with open(lst, 'w') as f:
        f.write('\n'.join(files))
    r = subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-Xmaxerrs', '100000', '-proc:none',
                        '-d', out, '-cp', cp, '@' + lst], capture_output=True, text=True)
    bad, cur = {}, None
    for line in (r.stdout + r.stderr).splitlines():
        m = re.match(r'^(\S+\.java):\d+: error: (.*)', line)
        if m:
            cur = bad.setdefault(m.group(1), [])
            msg = m.group(2)
            if msg != 'cannot find symbol' and msg not in cur and len(cur) < 3:
                cur.append(msg)
        elif cur is not None and line.strip().startswith('symbol:'):
            sym = line.strip()[7:].strip()
            if sym not in cur and len(cur) < 3:
                cur.append(sym)
    return bad

def closed(files, cp):
    files = sorted(files); out = []
    while True:
        d = tempfile.mkdtemp()
        bad = run_javac(files, cp, d)
        if not bad:
            return files, out, d
        out += sorted(bad); reasons.update({f: '; '.join(w) for f, w in bad.items()})
        files = [f for f in files if f not in bad]
        print(f'left out {len(bad)} more, {len(files)} remain', file=sys.stderr)

reasons = {}

def rel(f):
    return re.sub(r'^(0\d\d_[^/]+/src/main/java|stubs|src/test/java)/', '', f)

subprocess.run(['mvn', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=target/cp.txt'], check=True)
cp = open('target/cp.txt').read().strip()
main = glob.glob('0*/src/main/java/**/*.java', recursive=True) + glob.glob('stubs/**/*.java', recursive=True)
kept, out, classes = closed(main, cp)
tests = glob.glob('src/test/java/**/*.java', recursive=True)
tkept, tout, _ = closed(tests, classes + ':' + cp) if tests else ([], [], None)
pom = open('pom.xml').read()
for tag, marker, items in (('exclude', 'EXCLUDES', out), ('testExclude', 'TESTEXCLUDES', tout)):
    body = ''.join(f'\n            <{tag}>{rel(f)}</{tag}>' for f in sorted(items, key=rel))
    pom = re.sub(rf'(<!--{marker}-BEGIN-->).*?(\s*<!--{marker}-END-->)', lambda m: m.group(1) + body + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
lines = ''.join(f'- `{f}`: {reasons[f]}\n' for f in sorted(out + tout))
readme = open('README.md').read()
readme = re.sub(r'(<!--LEFT-OUT-BEGIN-->\n).*?(<!--LEFT-OUT-END-->)', lambda m: m.group(1) + lines + m.group(2), readme, flags=re.S)
open('README.md', 'w').write(readme)
print(f'main: {len(kept)} in, {len(out)} out; tests: {len(tkept)} in, {len(tout)} out')
