package com.prinonex.ui;

import java.util.Locale;

/**
 * Implementations of the Soundex and Metaphone systems
 * 
 */
public final class Soundex {

  /**
   * Metaphone code per letter indexed by uppercase letter minus 'A'; a zero character means the
   * letter is dropped.
   */
  private static final char[] letterCodes = "01360240043788015936020505".toCharArray(); //$NON-NLS-1$

  /** Soundex codes */
  public static final char[]  alternateCodes = "01230120022455012623010202".toCharArray(); //$NON-NLS-1$

  private Soundex() {
  }

  /**
   * Return whether two strings match by Soundex
   * @see #soundex(String)
   */
  public static boolean isSoundexMatch(final String s1, final String s2) {
    // A match needs all four Soundex positions equal, so only identical codes match.
    return soundexSimilarity(s1, s2) >= 4;
  }
  
  /**
   * Return whether two strings match by metaphone
   * @see #metaphone(String)
   */
  public static boolean isMetaphoneMatch(final String s1, final String s2) {
    // Four equal leading positions suffice, so longer metaphones can match on a shared prefix.
    return metaphoneSimilarity(s1, s2) >= 4;
  }

  /**
   * Compute the similarity of two Strings based on matching Soundex codes.
   * Returns a value from 0 to 4
   */
  public static int soundexSimilarity(final String s1, final String s2) {
    final String soundex1 = soundex(s1);
    final String soundex2 = soundex(s2);
    return countMatches(soundex1, soundex2);
  }

  /**
   * Compute the similarity of two Strings based on matching Metaphone codes
   * Returns a value >= 0
   */
  public static int metaphoneSimilarity(final String s1, final String s2) {
    final String metaphone1 = metaphone(s1);
    final String metaphone2 = metaphone(s2);
    return countMatches(metaphone1, metaphone2);
  }

  /**
   * Return a Metaphone string for the given String
   */
  public static String metaphone(final String raw) {
    String name = raw;
    if (name == null) {
      return null;
    }
    name = lettersOnly(name);

    final int nameLength = name.length();
    if (nameLength == 0) {
      return name;
    }

    final StringBuffer metaphone = new StringBuffer();
    // The first letter is kept as is, and the loop then also appends its code from index 0.
    metaphone.append(name.charAt(0));

    char previousCode = '*'; // Initialize the previousCode with something that isn't a metaphone code

    for (int i = 0; i < nameLength; i++) {
      final char nextChar = name.charAt(i);
      final char thisCode = letterCode(nextChar, letterCodes);

      // Ignore if:
      // 1. thisCode is the same as the previousCode
      // 2. there is no letterCode for nextChar (codes are all that make up metaphones)
      if (thisCode == previousCode) {
        continue;
      }
      // previousCode is updated before the drop test, so a dropped letter breaks a run and the
      // same code may repeat after it.
      previousCode = thisCode;
      // Compares with the char value 0, not '0'; the table holds digit characters, so this only
      // skips non-letters.
      if (thisCode == 0) {
        continue;
      }

      // Add metaphone code to metaphone
      metaphone.append(thisCode);
    }
    return metaphone.toString();
  }

  /**
   * Return a soundex string for the given String
   */
  public static String soundex(final String raw) {
    String name = raw;
    if (name == null) {
      return null;
    }
    name = lettersOnly(name);

    final int nameLength = name.length();
    if (nameLength == 0) {
      return name;
    }
    // Padded with '0', so names with few coded letters still give four characters, e.g. "Lee"
    // gives "L000".
    final char[] soundex = {
        '0', '0', '0', '0'
    };
    soundex[0] = name.charAt(0);

    char lastCode = codeAt(name, 0);
    int i = 1;
    int j = 1;
    while (i < nameLength && j < soundex.length) {
      final char nextCode = codeAt(name, i++);
      if (nextCode == 0)
        continue; // Next char not a letter
      // '0' codes are not written but still update lastCode, so a vowel between two equal codes
      // lets the second one repeat.
      if ((nextCode != '0') && (nextCode != lastCode)) {
        soundex[j++] = nextCode;
      }
      lastCode = nextCode;
    }
    return new String(soundex);
  }

  /**
   * Convert a collapsed String to the numeric code for the given character in the given table
   */
  private static char letterCode(final char c, final char[] codes) {
    final char upper = Character.toUpperCase(c);
    if (!Character.isLetter(c) || (upper < 'A') || (upper > 'Z')) {
      return 0;
    }
    // Only A to Z have codes; other letters are treated like non-letters.
    return codes[upper - 'A'];
  }

  /**
   * Calculate the character code for the character at position i. Dropped characters
   * are marked with the code 0, so that we can distinguish between {A,E,I,O,U,Y} and {H,W}.
   */
  private static char codeAt(final String name, final int i) {
    final char letter = name.charAt(i);
    char code = letterCode(letter, alternateCodes);

    // When a letter follows H or W, it is dropped if the letter before the H or W has the same
    // code or is itself H or W.
    if ((i > 1) && (code != '0')) {
      final char previous = name.charAt(i - 1);
      if (('H' == previous) || ('W' == previous)) {
        final char earlier = name.charAt(i - 2);
        if ((letterCode(earlier, alternateCodes) == code) || ('H' == earlier) || ('W' == earlier)) {
          code = 0; //just drop characters for cases where sounds chain together
        }
      }
    }
    return code;
  }

  /**
   * Return the given string with only uppercase letters
   */
  private static String lettersOnly(final String name) {
    if ((name == null) || (name.length() == 0)) {
      return name;
    }
    final int nameLength = name.length();
    final char[] letters = new char[nameLength];
    int j = 0;
    for (int i = 0; i < nameLength; i++) {
      if (Character.isLetter(name.charAt(i))) {
        letters[j++] = name.charAt(i);
      }
    }
    // All characters were letters, so the original string is uppercased without copying.
    if (j == nameLength) {
      return name.toUpperCase(Locale.ROOT);
    }
    return new String(letters, 0, j).toUpperCase(Locale.ROOT);
  }

  /**
   * Compute the number of characters that are matching in these Strings, in-order
   */
  private static int countMatches(final String a, final String b) {
    if ((a == null) || (b == null)) {
      return 0;
    }
    int count = 0;
    // Only the common prefix length is compared; extra characters in the longer string add
    // nothing.
    final int min = Math.min(a.length(), b.length());
    for (int i = 0; i < min; i++) {
      if (a.charAt(i) == b.charAt(i)) {
        count++;
      }
    }
    return count;
  }
}
