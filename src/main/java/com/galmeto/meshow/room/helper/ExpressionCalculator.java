/*
 * Detects and evaluates arithmetic typed as chat text, with +, -, *, /, parentheses and decimals.
 * evaluate scans the characters once, pushing finished numbers and operator codes onto two stacks.
 * Each ')' makes collapseBracket fold the numbers back to its '(' into one value, and
 * evaluateOperators folds the remaining flat run, giving * and / precedence over + and -. The
 * result is text with two decimals.
 */
package com.galmeto.meshow.room.helper;

import java.util.Stack;
import java.util.regex.Pattern;

public class ExpressionCalculator {

    /**
     * Requires a leading digit or '(', at least one operator, and a final digit, ')' or '='; for
     * example "2+3" and "2+3=" match, while "23" and "2+" do not.
     */
    static String expressionPattern = "^[0-9(]+[0-9()\\+\\-\\*/\\.]*[\\+\\-\\*/][0-9()\\+\\-\\*/\\.]*[0-9)=]$";
    
    public static boolean isExpression(String commond){
        return Pattern.matches(expressionPattern,commond);
    }

    /**
     * 计算表达式的值
     *
     * @param s 数学表达式
     * @return 表达式的值，保留2两位小数
     */
    public static String evaluate(String s) throws Exception {
        Stack<Double> stack = new Stack<Double>();
        Stack<Integer> opStack = new Stack<Integer>();
        double currentNumber = 0;
        // Counts the next fractional place: 0 before a '.', then 1 for tenths and 2 for
        // hundredths. Example "1.25": 1, then plus 0.2, then plus 0.05.
        int afterDot=0;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch >= '0' && ch <= '9') {
                if (afterDot>0){
                    currentNumber+=toDigit(ch)*1.f/ Math.pow(10,afterDot);
                    afterDot++;
                }else {
                    currentNumber = currentNumber * 10 + toDigit(ch);
                }

                // A number at the very end is pushed here, since no following operator will push
                // it.
                if (i==s.length()-1){
                    stack.push(currentNumber);
                }
            } else if (ch == '.') {
                afterDot=1;
            }
            else {
                afterDot=0;
                // A number ends at the first non-digit; after a ')' nothing is pushed, because
                // collapseBracket already left the bracket's value on the stack.
                if (i > 0 && (Character.isDigit(s.charAt(i - 1)) || s.charAt(i - 1) == '.')) {
                    stack.push(currentNumber);
                    currentNumber = 0;
                }

                if (ch == ')') {
                    collapseBracket(stack, opStack);
                } else if (ch == '=') {

                } else {
                    // Operators, including '(', are stored as their char minus '0' and always
                    // compared through toDigit, so only equality of codes matters.
                    opStack.push(toDigit(ch));
                }
            }
        }
        double result = 0.0d;
        // No operators left means one value, as for "(5)" once its bracket has collapsed.
        if(opStack.isEmpty()) result = stack.pop();
        else result = evaluateOperators(stack, opStack);
        // String.format uses the default locale, so the decimal separator can vary; 14 becomes
        // "14.00".
        return String.format("%.2f",result);
    }

    private static void collapseBracket(Stack<Double> stack,
                                        Stack<Integer> opStack) throws Exception {
        Stack<Double> numbers = new Stack<Double>();
        Stack<Integer> operators = new Stack<Integer>();
        Double n = stack.pop();
        int op = opStack.pop();
        // Pops numbers and operators back to the matching '(' and rebuilds them left to right with
        // add(0, ...), one more number than operators. Example "(1+2)*3": at ')' this folds 1+2
        // into 3, and the final pass gives 9.00.
        while (op != toDigit('(')) {
            numbers.add(0, n);
            operators.add(0, op);
            n = stack.pop();
            op = opStack.pop();
        }
        numbers.add(0, n);
        n = evaluateOperators(numbers, operators);
        stack.add(n);
    }

    private static Double evaluateOperators(Stack<Double> numbers,
                                         Stack<Integer> operators) throws Exception {
        Double[] n = numbers.toArray(new Double[0]);
        Integer[] op = operators.toArray(new Integer[0]);
        Stack<Double> stack = new Stack<Double>();
        // Example 2+3*4: pushes 2, pushes 3 for '+', replaces 3 with 12 for '*', then sums to 14.
        // '-' pushes the negated number so the final sum subtracts it, and '*' or '/' combines
        // with the previous signed entry, so 2-3*4 gives -10.
        stack.push(n[0]);
        for (int i = 0; i < op.length; i++) {
            Double next = n[i + 1];
            if (op[i] == toDigit('+')) {
                stack.push(next);
            } else if (op[i] == toDigit('-')) {
                stack.push(-next);
            } else {
                Double pre = stack.pop();
                if (op[i] == toDigit('*')) {
                    stack.push(pre * next);
                } else if (op[i] == toDigit('/')) {
                    stack.push(pre / next);
                }
            }
        }
        Double n2 = stack.pop();
        while (!stack.isEmpty()) {
            n2 += stack.pop();
        }
        System.out.println("bracket result=" + n2);
        return n2;
    }

    private static int toDigit(char ch) {
        return ch - '0';
    }
}
