package com.prinonex.reporter.data;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.Utils;
import com.prinonex.reporter.table.ReportTotals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.nfunk.jep.JEP;
import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommandI;

/** This class can perform Excel like expression evaluation for a row of data.  The rows of data is a list of rows for a particular result set, so that aggregation can be performed.
 */
public class ExpressionEvaluator {
	private JEP parser = new JEP();
	
	/**
	 * Case-insensitive, so "sum(" and "Sum (" both match; whitespace is allowed between the name
	 * and the parenthesis.
	 */
	private static final Pattern AGGREGATE_PATTERN = Pattern.compile( "(SUM|CountExNVL|CountExZro|CountUni|COUNT|AvgExNVL|AvgExZero|Average|AVG|Minimum|MIN|Maximum|MAX)\\s*\\(", Pattern.CASE_INSENSITIVE);
	
	/** Evaluates an expression that uses variables/aggregates in an Excel-like fashion.
	 * @param value  Expression to evaluate
	 * @param rows  List of List objects of Strings for each row in the result set
	 * @param currentRow  Current row in the result set
	 * @param cm  Column model mapping colnames to their index in the List objects
	 * @return  Result of the expression, or null if it could not be evaluated.
	 */
	public Object evaluateExpression(String value, List<List<Object>> rows, List<Object> currentRow, Map<Object,Integer> cm) throws ParseException {
        //need to handle complex values here, first substitute aggregates, then variables
		try {
            // Aggregates are replaced by their computed values first, so the remaining expression
            // only refers to the current row's columns.
            String aggString = substituteAggregates(value, rows, cm);
            Object result = evaluateForRows(aggString, currentRow, cm);
            
            // Infinite or NaN results, such as a division by a zero total, are logged and reported
            // as null.
            if ((result instanceof Double) && (((Double)result).isInfinite() || ((Double)result).isNaN())) {
                ClientLogger.logMessage("Expression "+aggString+ "  value is infinity or Not a Number");
                result=null;
            }
            return result;
           
            
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

    public String substituteAggregates (String value, List<List<Object>> rows, Map<Object,Integer> cm) throws ParseException {
        if (value==null) {
            return null;
        }

        // Upper-casing makes the aggregate names and the AND/OR rewriting in parseAndEvaluate
        // case-insensitive, and it also upper-cases column codes used as variable names.
        value = value.toUpperCase();

        //evaluate complex stuff (aggregates are nested sub-expressions)
        List<String> aggList = findAggregates(value);

        for (int i = 0; (aggList != null) && (i < aggList.size()); i++) {
            String oneAgg = aggList.get(i);
            String aggValue = evaluateAggregate(oneAgg,rows,cm);
            // Each occurrence of the aggregate text is replaced by its value, e.g. "SUM(A)/2"
            // becomes "10.0/2" when the column totals 10.
            value = Utils.replace(value,oneAgg,aggValue);
        }

        return value;

    }

        /** Parses/evaluates a Java-style expression , substituting variable names for the supplied (name,value) pairs.
     *  @param  value  Expression to evaluate
     *  @param variables A List of (name,value) pairs for all non-aggregate variables.
     *  @return  Value of the evaluated expression
     */
    private Object parseAndEvaluate(String value, List<Object[]> variables) throws ParseException {
        Object result;
        for (int i=0; ((variables!=null) && (i<variables.size()));i++) {
            Object[] objA= variables.get(i);
            String   key = Utils.getString(objA[0]);

            Object    val = objA[1];
            // Variables stay registered on the shared parser, so values from earlier calls remain
            // defined for later expressions.
            parser.addVariable(key,val);
        }

        // Expressions use a single "=" for comparison; this turns it into the parser's "=="
        // operator.
        value= value.replaceAll("(?<![<>!=])=(?!=)", "==");
        //replace upper case AND/OR
        value = value.replaceAll("([\\s\\)\\(])AND([\\s\\)\\(])","$1&&$2");
        // AND and OR are only rewritten when bounded by whitespace or parentheses, so a column
        // name containing them is left untouched.
        value = value.replaceAll("([\\s\\)\\(])OR([\\s\\)\\(])", "$1||$2");

        parser.parseExpression(value);

        //parser does not throw the exception if it fails and will still return a null object
        if (parser.getErrorInfo() != null) {
            throw new ParseException(parser.getErrorInfo());
        }

        result =parser.getValueAsObject();

        return result;

    }

     /** Parses/evaluates a Java-style expression for the supplied row supplied with a HashMap code to index mapping
     *  @param  value  Expression to evaluate
     *  @param currentRow Row being evaluated
     *  @param cm  Column model, which gives the column ordinality number for the row index
     *  @return  Value of the evaluated expression
     */
    public Object evaluateForRows(String value, List<Object> currentRow, Map<Object,Integer> cm) throws ParseException {
        Object result;
        Object   code;

        List<Object[]> variables = new ArrayList<Object[]>();

        //initialize parser with column code as the variable name and the row value for that column
        if ((currentRow!=null) && (currentRow.size() !=0)) {
            Set<Object> codes = cm.keySet();
            List<Object> codeList = new ArrayList<Object>(codes);
            for (int i=0;i<codeList.size();i++) {
                code=codeList.get(i);
                int index=cm.get(code);
                // Each column code becomes a variable holding that column's value, converted to a
                // number where possible and otherwise passed through unchanged.
                Object val = currentRow.get(index);
                Object number=Utils.getNumber(val);

                if (number==null) {
                    number=val;
                }
                variables.add (
                        new Object[] {
                            code ,
                            number
                        }
                );
            }
        }

        result = parseAndEvaluate(value, variables);

        return result;
    }




	/** Evaluates an aggregate expression (i.e. one that is not tied to a specific row).
	 * @param str Aggregate to evaluate
     * @param rows  Rows of data to aggregate
     * @param cm  Column model that describes mapping from code to data array index.
	 * @return Aggregate at the grouping level
	 */
	private String evaluateAggregate(String str, List<List<Object>> rows, Map<Object,Integer> cm) throws ParseException {
		//retrieve raw value (shed funky sub-expressions)
		String nested = str.substring( str.indexOf("(")+1, str.lastIndexOf(")"));
		// The function name is the text before the first parenthesis and the argument is the text
		// up to the last one, so the argument may itself contain parentheses.
		String function = str.substring(0, str.indexOf("(")).trim();

        List<Object> aggregateValues = new ArrayList<Object>();

		for (int i=0; i<rows.size();i++) {
            // The inner expression is evaluated once per row, and the per-row results are then
            // combined by the named function.
            aggregateValues.add(evaluateForRows(nested,rows.get(i),cm));
        }

        Number value= ReportTotals.aggregateValue(null, null, aggregateValues,function,null);

        return String.valueOf(value);
        
	}
	

	/** Static method that matches aggregate usage, including nested parentheses inside the aggregate
	 * @param exp Expression to search for aggregate
	 * @return List of the aggregate expressions found in the text
	 */
	public static List<String> findAggregates(String exp) {
        Matcher matcher = AGGREGATE_PATTERN.matcher(exp);
        List<String> aggList = new ArrayList<String>();
        int startPos = 0;
        // Scanning resumes after the closing parenthesis, so an aggregate nested inside another is
        // not listed separately.
        while(matcher.find(startPos)) {
            int start =matcher.start();
            int parenCount=1;
            int endPos=matcher.end();
            // Counts parentheses from the opening one, e.g. "SUM(A*(B+1))+2" yields
            // "SUM(A*(B+1))". If they never balance, endPos stays just after the opening
            // parenthesis.
            for(int i=endPos; i<exp.length();i++) {
                if (exp.charAt(i)=='(') {
                    parenCount++;
                }
                if (exp.charAt(i)==')') {
                    parenCount--;
                }
                //found a match
                if (parenCount == 0) {
                    endPos=i+1;
                    break;
                }
            }

            String aggExp = exp.substring(start, endPos);
            aggList.add(aggExp);
            startPos = endPos;
        }

		return aggList;

    }

    public static void main(String[] args) throws Exception {
    }

	/** can be extended to handle any number of parameters */
	public static class AggregateFunction implements PostfixMathCommandI {
	  protected int paramCount;
	  protected String functionName;
	  public AggregateFunction(String functionName) {
	    this.functionName = functionName;
	  }
	  public int getNumberOfParameters() {
	    // A result of -1 tells the parser to accept any number of arguments.
	    return -1;
	  }
	  /** @see PostfixMathCommandI#setCurNumberOfParameters */
	  public void setCurNumberOfParameters(int n) {
	    paramCount = n;
	  }
	  /** @see PostfixMathCommandI#checkNumberOfParameters */
	  public boolean checkNumberOfParameters(int n) {
	    return true;
	  }
	  /** @see PostfixMathCommandI#run */
	  public void run(Stack inStack)  {
	    List list = new ArrayList();
	    for (int i = 0; i < paramCount; i++) {
	      // Arguments are popped from the stack, so the list holds them in reverse order.
	      list.add(inStack.pop());
	    }
	    inStack.push(compute(list));
	  }
	  public Number compute(List<Object> list) {
	    return ReportTotals.aggregateValue(null,null, list, functionName, null);
	  }
	}

}
