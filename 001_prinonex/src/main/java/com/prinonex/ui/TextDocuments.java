package com.prinonex.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/**
 * Contains some commonly needed documents for filtering of entries on textfields.
 */
public class TextDocuments {

   /**
    * Ensures that the inserted text is within the limit passed to the contructor.
    */
   public static class LimitedDocument extends DefaultStyledDocument {
      private int maxLength = -1;

      public LimitedDocument(int maxLength) {
         super();
         this.maxLength = maxLength;
      }

      @Override
      public void insertString(int offs, String s, AttributeSet set) throws
         BadLocationException {

         // A limit of -1 means unlimited; an insertion that would exceed the limit is dropped
         // whole, never cut short.
         if ((maxLength != -1) && ((getLength() + s.length()) > maxLength)) {
            return;
         }
         super.insertString(offs, s, set);
      }
   }

    /**
     * Rejects any insertion containing '<', '>', '{' or '}'.
     */
    public static class MarkupFreeDocument extends LimitedDocument {
        public MarkupFreeDocument() {
            this(-1);

        }
        public MarkupFreeDocument(int maxLength) {
            super(maxLength);
        }

      @Override
      public void insertString(int offs, String s, AttributeSet set) throws
         BadLocationException {
          // Null insertions are ignored.
          if (s == null) {
              return;
          }
              // One forbidden character drops the whole insertion, including pasted text.
              for (int i = 0; i < s.length(); i ++) {
                  if (s.charAt(i) == '<' || s.charAt(i) == '>' ||
                      s.charAt(i) == '{' || s.charAt(i) == '}') {
                      return;
                  }
              }
              super.insertString(offs, s, set);
      }
    }

    /**
   * Does not allow any characters to be added to the document, except for digits.
   * In decimal mode, points are also accepted. In integer mode, only digits
   * are allowed.
   */
  public static class NumericDocument extends DefaultStyledDocument {
    /**
     * -1 means no length limit.
     */
    private int maxLength = -1;
    /**
     * Indicate that a non-integer number can be used.
     */
    public static final int DECIMAL_MODE = 1;

    /**
     * Indicates that an integer number should be used.
     */
    public static final int INTEGER_MODE = 2;
    private int mode;

    /**
     * Constructor with no maximum length.
     * @param mode one of DECIMAL_MODE or INTEGER_MODE.
     */
    public NumericDocument(int mode) {
      super();
      this.mode = mode;
    }

    /**
     * Constructor with a maximum length.
     */
    public NumericDocument(int mode, int maxLength) {
      super();
      this.mode = mode;
      this.maxLength = maxLength;
    }

    /**
     * Inserts the string if it is valid. In integer mode, only digits are acceptable.
     * In decimal mode, points can also be accepted.
     *
     * @param offs int
     * @param s String
     * @param set AttributeSet
     * @throws BadLocationException
     */

    @Override
    public void insertString(int offs, String s, AttributeSet set) throws
       BadLocationException {

       // A null string is passed to the superclass unchecked.
       if (s != null) {
         if ((maxLength != -1) && ((getLength() + s.length()) > maxLength)) {
            return;
         }

         for (int i = 0; i < s.length(); i++) {
           // A minus is allowed only as the first character of the document; each later char in
           // the string is still checked.
           if ((offs + i == 0) && (s.charAt(0) == '-')){
             continue;
           }
           if (mode == DECIMAL_MODE) {
             // Points are not counted, so "1.2.3" is accepted in decimal mode.
             if (!Character.isDigit(s.charAt(i)) && (s.charAt(i) != '.')) {
               return;
             }
           } else if (mode == INTEGER_MODE) {
             if (!Character.isDigit(s.charAt(i))) {
               return;
             }
           }
         }
       }
         super.insertString(offs, s, set);
     }
  }

    /**
     * Does not allow any characters to be added to the document, except for digits.
     * This also accepts + (sign), ; and , as well as a leading -.
     */
    public static class SignedNumberDocument extends DefaultStyledDocument {
       private int maxLength = -1;

       public SignedNumberDocument(int maxLength) {
        super();
        this.maxLength = maxLength;
       }

       /**
        * Inserts the string if it is valid.
        *
        * @param offs int
        * @param s String
        * @param set AttributeSet
        * @throws BadLocationException
        */

       @Override
       public void insertString(int offs, String s, AttributeSet set) throws
          BadLocationException {

          if (s == null) {
             return;
          }

          // Insertions over the limit are dropped whole; -1 means unlimited.
          if ((maxLength != -1) && ((getLength() + s.length()) > maxLength)) {
             return;
          }

          if (s != null) {
            for (int i = 0; i < s.length(); i++) {
              if ((offs + i == 0) && (s.charAt(0) == '-')){
                continue;
              }
                // Besides digits, '+', ';' and ',' are allowed anywhere, so lists like "1;2,+3"
                // pass.
                if (!Character.isDigit(s.charAt(i)) &&
                    (s.charAt(i) != '+') && (s.charAt(i) != ';') && (s.charAt(i) != ',')) {
                    return;
                }
            }
          }
            super.insertString(offs, s, set);
      }
    }

    public static class UpperCaseDocument extends LimitedDocument {
        private boolean allowWhitespace;

        public UpperCaseDocument() {
            this(-1);
        }

        public UpperCaseDocument(int maxLength) {
            this(maxLength, true);
        }

        public UpperCaseDocument(int maxLength, boolean allowWhiteSpace) {
            super(maxLength);
            this.allowWhitespace = allowWhiteSpace;
        }

        @Override
        public void insertString(int offs, String s, AttributeSet set) throws
            BadLocationException {

          if (s == null) {
             return;
          }
            // Whitespace and markup characters are rejected only when whitespace is disallowed;
            // otherwise markup passes.
            if (!allowWhitespace) {
                for (int i = 0; i < s.length(); i ++) {
                    if (Character.isWhitespace(s.charAt(i))
                     || s.charAt(i) == '<' || s.charAt(i) == '>'
                     || s.charAt(i) == '{' || s.charAt(i) == '}') {
                        return;
                    }
                }
            }

            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i ++) {
                chars[i] = Character.toUpperCase(chars[i]);
            }
            // The whole string is inserted in upper case, e.g. "ab c" becomes "AB C".
            super.insertString(offs, s.toUpperCase(), set);
        }
    }

    /**
     * Accepts only letters and digits; an insertion with any other character is dropped whole.
     */
    public static class AlphanumericDocument extends LimitedDocument {
        public AlphanumericDocument(int maxLength) {
            super(maxLength);
        }

        @Override
        public void insertString(int offs, String s, AttributeSet set) throws
            BadLocationException {
            if (s == null) {
                return;
            }
            for (int i = 0; i < s.length(); i ++) {
                if (!Character.isLetterOrDigit(s.charAt(i))) {
                    return;
                }
            }
            super.insertString(offs, s, set);
        }
    }

}
