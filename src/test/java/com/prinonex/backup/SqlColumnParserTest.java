package com.prinonex.backup;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SqlColumnParserTest {

	@Test
	public void readsAliasesOfTheOuterSelectList() {
		SqlColumnParser parser = new SqlColumnParser(
				"select e.name, e.salary * 12 as \"Yearly\", nvl(e.bonus, 0) bonus, "
						+ "(select max(d.id) from dept d, loc l where d.id = e.dept) dept_id, e.mail "
						+ "from emp e where e.id in (select id from active)");
		parser.parse();
		assertEquals(Arrays.asList("name", "Yearly", "bonus", "dept_id", "mail"), parser.getColumnAliases());
	}

	@Test
	public void unaliasedExpressionKeepsItsText() {
		SqlColumnParser parser = new SqlColumnParser("SELECT DISTINCT a + b, -- note, with comma\n c FROM t");
		parser.parse();
		assertEquals(Arrays.asList("a+b", "c"), parser.getColumnAliases());
	}
}
