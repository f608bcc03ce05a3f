/*
 * Tokenizes a roxx expression, then evaluates it right to left on a stack, using a name-to-handler
 * table that the constructor fills with the built-in operators. Operator tokens are looked up by
 * name, and every other token's value is pushed as it is. Numbers are always BigDecimal, arrays
 * are Lists, and undefined or null literals become the UNDEFINED sentinel, which the value helpers
 * compare by identity. Any exception from tokenizing or from a handler, including popping an empty
 * stack when a call has too few arguments, ends in an undefined result rather than propagating.
 */
package io.rollout.roxx;

import io.rollout.context.Context;
import io.rollout.exceptions.UserSpaceUnhandledErrorInvoker;
import io.rollout.logging.Logger;
import io.rollout.logging.Logging;
import io.rollout.utils.Base64;
import io.rollout.utils.MD5Generator;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The roxx interpreter. An expression is read into a flat list of tokens in prefix order
 * (operators, and operands: strings, numbers, booleans, undefined and [arrays]); parentheses and
 * commas only separate. The list is then run from the end: operands are pushed on a stack and
 * each operator pops its arguments, first argument first, and pushes its result. What is left on
 * the stack is the result.
 */
public class ParserImpl implements Parser {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Registering an existing name replaces its handler, so addOperator can override a built-in.
     * ConcurrentHashMap lets lookups during evaluation run alongside such registrations.
     */
    private final Map<String, OperatorHandler> operators = new ConcurrentHashMap<>();
    private final UserSpaceUnhandledErrorInvoker errorInvoker;

    public ParserImpl(UserSpaceUnhandledErrorInvoker errorInvoker) {
        this.errorInvoker = errorInvoker;
        setBasicOperators();
    }

    @Override
    public void addOperator(String name, OperatorHandler handler) {
        operators.put(name, handler);
    }

    @Override
    public EvaluationResult evaluateExpression(String expression, Context context) {
        return evaluateExpression(expression, context, new EvaluationContext());
    }

    /**
     * A malformed expression, an unknown operator or an operand of the wrong type gives an
     * undefined result instead of an exception.
     */
    @Override
    public EvaluationResult evaluateExpression(String expression, Context context, EvaluationContext evaluationContext) {
        if (expression == null) {
            return new EvaluationResult(UNDEFINED);
        }
        // Handlers therefore always receive a non-null evaluation context.
        if (evaluationContext == null) {
            evaluationContext = new EvaluationContext();
        }
        Stack<Object> stack = new Stack<>();
        try {
            List<Token> tokens = tokenize(expression);
            // Walking backwards means an operator's arguments are already on the stack when the
            // operator is reached. For eq(1, 2.0) the tokens are [eq, 1, 2.0]: 2.0 is pushed, then
            // 1, and eq pops 1 as its first argument and 2.0 as its second.
            for (int i = tokens.size() - 1; i >= 0; i--) {
                Token token = tokens.get(i);
                if (token.operator) {
                    OperatorHandler handler = operators.get((String) token.value);
                    // One unknown operator aborts the whole expression rather than skipping just
                    // that call.
                    if (handler == null) {
                        log().warn("Unknown roxx operator: " + token.value);
                        return new EvaluationResult(UNDEFINED);
                    }
                    handler.handle(this, stack, context, evaluationContext);
                } else {
                    stack.push(token.value);
                }
            }
            // An expression made only of separators, such as () or spaces, leaves nothing on the
            // stack.
            if (stack.isEmpty()) {
                return new EvaluationResult(UNDEFINED);
            }
            // Only the top value is returned. With several top-level values, as in 1 2, the first
            // one written is the result.
            return new EvaluationResult(stack.pop());
        } catch (Exception e) {
            log().warn("Roxx: failed to evaluate expression " + expression, e);
            return new EvaluationResult(UNDEFINED);
        }
    }

    private static Logger log() {
        return Logging.getLogger();
    }

    // ---- tokenizer -------------------------------------------------------------------------

    private static final class Token {
        /**
         * True for a name written directly before an opening parenthesis; value is then the
         * operator name, otherwise the literal value.
         */
        final boolean operator;
        final Object value;

        Token(boolean operator, Object value) {
            this.operator = operator;
            this.value = value;
        }
    }

    private static List<Token> tokenize(String expression) {
        List<Token> tokens = new ArrayList<>();
        // A one-element array acts as a mutable cursor shared with the read helpers, each of which
        // advances it past what it consumed.
        int[] pos = {0};
        int length = expression.length();
        while (pos[0] < length) {
            char c = expression.charAt(pos[0]);
            // Parentheses and commas carry no structure here. Nesting is recovered purely from the
            // prefix order and each operator's fixed argument count.
            if (Character.isWhitespace(c) || c == ',' || c == '(' || c == ')') {
                pos[0]++;
            } else if (c == '[') {
                tokens.add(new Token(false, readArray(expression, pos)));
            } else if (c == '"' || c == '\'') {
                tokens.add(new Token(false, readString(expression, pos)));
            } else if (isNumberStart(expression, pos[0])) {
                tokens.add(new Token(false, readNumber(expression, pos)));
            } else {
                String word = readWord(expression, pos);
                if (word.isEmpty()) {
                    throw new IllegalArgumentException("Unexpected character '" + c + "' at " + pos[0]);
                }
                // Whitespace may sit between a name and its parenthesis, so isInTargetGroup ("id")
                // is still an operator.
                int next = skipWhitespace(expression, pos[0]);
                if (next < length && expression.charAt(next) == '(') {
                    tokens.add(new Token(true, word));
                } else {
                    // A bare name not followed by an opening parenthesis is a literal: true,
                    // false, undefined, null, or else the name itself as a string.
                    tokens.add(new Token(false, literal(word)));
                }
            }
        }
        return tokens;
    }

    private static Object literal(String word) {
        if ("true".equals(word)) return Boolean.TRUE;
        if ("false".equals(word)) return Boolean.FALSE;
        // null is read as the same sentinel, so no literal ever puts a Java null on the stack.
        if ("undefined".equals(word) || "null".equals(word)) return UNDEFINED;
        return word;
    }

    private static int skipWhitespace(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    private static boolean isNumberStart(String s, int i) {
        char c = s.charAt(i);
        if (Character.isDigit(c)) return true;
        // A minus or dot starts a number only when a digit or dot follows, so -5 and .5 are
        // numbers but -x is not.
        return (c == '-' || c == '.') && i + 1 < s.length() && (Character.isDigit(s.charAt(i + 1)) || s.charAt(i + 1) == '.');
    }

    private static BigDecimal readNumber(String s, int[] pos) {
        int start = pos[0];
        int i = start + 1;
        while (i < s.length()) {
            char c = s.charAt(i);
            // A sign is accepted only right after e or E, so 1e-3 reads whole while 1-3 stops at
            // the minus and -3 becomes a separate number. The text is not validated here;
            // BigDecimal rejects forms such as 1.2.3 with a NumberFormatException.
            if (Character.isDigit(c) || c == '.' || c == 'e' || c == 'E'
                    || ((c == '-' || c == '+') && (s.charAt(i - 1) == 'e' || s.charAt(i - 1) == 'E'))) {
                i++;
            } else {
                break;
            }
        }
        pos[0] = i;
        return new BigDecimal(s.substring(start, i));
    }

    private static String readWord(String s, int[] pos) {
        int start = pos[0];
        int i = start;
        while (i < s.length()) {
            char c = s.charAt(i);
            // Dots and dollar signs are word characters, so a dotted name like a.b is one token.
            if (Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '$') {
                i++;
            } else {
                break;
            }
        }
        pos[0] = i;
        return s.substring(start, i);
    }

    private static String readString(String s, int[] pos) {
        char quote = s.charAt(pos[0]);
        StringBuilder sb = new StringBuilder();
        int i = pos[0] + 1;
        while (i < s.length()) {
            char c = s.charAt(i);
            // A backslash as the very last character is kept as a plain character; the loop then
            // reaches the end and reports an unterminated string.
            if (c == '\\' && i + 1 < s.length()) {
                char e = s.charAt(i + 1);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'u':
                        // A u escape needs four characters after the u. They are parsed as hex,
                        // and a non-hex digit throws NumberFormatException. i advances by 4 here
                        // plus 2 below, skipping all six characters. With fewer characters left,
                        // nothing is appended. Any other escaped character stands for itself.
                        if (i + 5 < s.length()) {
                            sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                            i += 4;
                        }
                        break;
                    default: sb.append(e);
                }
                i += 2;
            } else if (c == quote) {
                pos[0] = i + 1;
                return sb.toString();
            } else {
                sb.append(c);
                i++;
            }
        }
        throw new IllegalArgumentException("Unterminated string in expression");
    }

    /**
     * Reads a bracketed list, starting at the opening bracket, into a List that may hold nested
     * arrays, strings, numbers and literal words. Names inside are never treated as operators, so
     * an array holds only literal values.
     */
    private static List<Object> readArray(String s, int[] pos) {
        List<Object> items = new ArrayList<>();
        pos[0]++; // '['
        while (pos[0] < s.length()) {
            char c = s.charAt(pos[0]);
            if (Character.isWhitespace(c) || c == ',') {
                pos[0]++;
            } else if (c == ']') {
                pos[0]++;
                return items;
            } else if (c == '[') {
                items.add(readArray(s, pos));
            } else if (c == '"' || c == '\'') {
                items.add(readString(s, pos));
            } else if (isNumberStart(s, pos[0])) {
                items.add(readNumber(s, pos));
            } else {
                String word = readWord(s, pos);
                if (word.isEmpty()) {
                    throw new IllegalArgumentException("Unexpected character '" + c + "' in array");
                }
                items.add(literal(word));
            }
        }
        throw new IllegalArgumentException("Unterminated array in expression");
    }

    // ---- value helpers ---------------------------------------------------------------------

    private static boolean isTrue(Object value) {
        // Only Boolean.TRUE is truthy; strings, numbers, undefined and arrays all count as false.
        return value instanceof Boolean && (Boolean) value;
    }

    private static BigDecimal toNumber(Object value) {
        if (value instanceof BigDecimal) return (BigDecimal) value;
        if (value instanceof Number) {
            try {
                // Numbers that are not BigDecimal go through their text form. A Double NaN or
                // infinity has no BigDecimal form and yields null.
                return new BigDecimal(value.toString());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        // Strings are never converted, so the string 5 is not a number here.
        return null;
    }

    /**
     * Numbers compare by value (2 equals 2.0), everything else with equals; undefined equals only
     * undefined.
     */
    private static boolean valuesEqual(Object a, Object b) {
        BigDecimal na = toNumber(a);
        BigDecimal nb = toNumber(b);
        if (na != null && nb != null) {
            return na.compareTo(nb) == 0;
        }
        // A Java null equals only another null.
        if (a == null || b == null) {
            return a == b;
        }
        // Mixed kinds fall through to equals, so the string 5 and the number 5 differ. The
        // UNDEFINED sentinel uses Object.equals and matches only itself.
        return a.equals(b);
    }

    /**
     * Compares two dotted versions part by part as numbers ("1.10.0" is after "1.9"); missing parts
     * count as 0. Null when either is not a version.
     */
    private static Integer compareSemver(Object a, Object b) {
        if (!(a instanceof String) || !(b instanceof String)) return null;
        // Surrounding whitespace is trimmed, but each part must parse as a long. A suffix such as
        // 1.0-beta, or an empty string, makes parseLong throw and the result null.
        String[] pa = ((String) a).trim().split("\\.");
        String[] pb = ((String) b).trim().split("\\.");
        try {
            // Example: 1.10.0 against 1.9 compares 1 with 1, then 10 with 9, and returns 1. 1.0
            // against 1 pads the shorter version with 0 and returns 0.
            int n = Math.max(pa.length, pb.length);
            for (int i = 0; i < n; i++) {
                long va = i < pa.length ? Long.parseLong(pa[i]) : 0;
                long vb = i < pb.length ? Long.parseLong(pb[i]) : 0;
                if (va != vb) return va < vb ? -1 : 1;
            }
            return 0;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private interface Binary {
        Object apply(Object first, Object second);
    }

    /**
     * Pops the first argument and then the second, which the evaluation order left on top, and
     * pushes the result. A missing argument throws EmptyStackException, and the evaluation becomes
     * undefined.
     */
    private void addBinary(String name, final Binary op) {
        addOperator(name, new OperatorHandler() {
            @Override
            public void handle(Parser parser, Stack<Object> stack, Context context, EvaluationContext evaluationContext) {
                Object first = stack.pop();
                Object second = stack.pop();
                stack.push(op.apply(first, second));
            }
        });
    }

    private interface NumberComparison {
        boolean test(int compareResult);
    }

    private void addNumberComparison(String name, final NumberComparison comparison) {
        addBinary(name, new Binary() {
            @Override
            public Object apply(Object first, Object second) {
                BigDecimal a = toNumber(first);
                BigDecimal b = toNumber(second);
                // Either side not being a number gives false, so lt and gte are both false for a
                // non-number rather than being complements. Example: gt(5, 3) compares 5 with 3,
                // gets 1 and returns true.
                return a != null && b != null && comparison.test(a.compareTo(b));
            }
        });
    }

    private void addSemverComparison(String name, final NumberComparison comparison) {
        addBinary(name, new Binary() {
            @Override
            public Object apply(Object first, Object second) {
                Integer result = compareSemver(first, second);
                // Invalid versions make every semver operator false, semverNe included.
                return result != null && comparison.test(result);
            }
        });
    }

    private void setBasicOperators() {
        addOperator("isUndefined", new OperatorHandler() {
            @Override
            public void handle(Parser parser, Stack<Object> stack, Context context, EvaluationContext evaluationContext) {
                Object value = stack.pop();
                // Identity test against the sentinel, true for an undefined or null literal, or
                // for a result such as concat of non-strings.
                stack.push(value == UNDEFINED);
            }
        });
        addOperator("now", new OperatorHandler() {
            @Override
            public void handle(Parser parser, Stack<Object> stack, Context context, EvaluationContext evaluationContext) {
                // Milliseconds since the epoch as a BigDecimal, so the value compares directly
                // with numeric literals through lt and gt.
                stack.push(BigDecimal.valueOf(System.currentTimeMillis()));
            }
        });
        addOperator("not", new OperatorHandler() {
            @Override
            public void handle(Parser parser, Stack<Object> stack, Context context, EvaluationContext evaluationContext) {
                // Anything that is not Boolean.TRUE negates to true, so not("x") is true.
                stack.push(!isTrue(stack.pop()));
            }
        });
        addOperator("ifThen", new OperatorHandler() {
            @Override
            public void handle(Parser parser, Stack<Object> stack, Context context, EvaluationContext evaluationContext) {
                // Arguments are the condition, the then-value and the else-value. Both branches
                // were already evaluated before this runs, so ifThen only selects a value; a
                // failure in the unused branch still makes the result undefined.
                Object condition = stack.pop();
                Object trueExpression = stack.pop();
                Object falseExpression = stack.pop();
                stack.push(isTrue(condition) ? trueExpression : falseExpression);
            }
        });
        addOperator("md5", new OperatorHandler() {
            @Override
            public void handle(Parser parser, Stack<Object> stack, Context context, EvaluationContext evaluationContext) {
                Object value = stack.pop();
                // Lower-case hex of the UTF-8 bytes; non-strings give UNDEFINED.
                stack.push(value instanceof String ? MD5Generator.md5Hex((String) value) : UNDEFINED);
            }
        });
        addOperator("b64d", new OperatorHandler() {
            @Override
            public void handle(Parser parser, Stack<Object> stack, Context context, EvaluationContext evaluationContext) {
                Object value = stack.pop();
                // Decodes with flags 0 and reads the bytes as UTF-8. A decoding exception reaches
                // evaluateExpression and makes the whole result undefined.
                stack.push(value instanceof String ? new String(Base64.decode((String) value, 0), UTF_8) : UNDEFINED);
            }
        });
        addOperator("match", new OperatorHandler() {
            @Override
            public void handle(Parser parser, Stack<Object> stack, Context context, EvaluationContext evaluationContext) {
                // Argument order is match(value, pattern, flags). The flags argument is popped
                // even when it is not a string, so three arguments are always required.
                Object value = stack.pop();
                Object pattern = stack.pop();
                Object flags = stack.pop();
                if (!(value instanceof String) || !(pattern instanceof String)) {
                    stack.push(false);
                    return;
                }
                int patternFlags = 0;
                if (flags instanceof String) {
                    String f = (String) flags;
                    // Each of these letters, anywhere in the flag string, turns on one Pattern
                    // option; other letters are ignored.
                    if (f.contains("i")) patternFlags |= Pattern.CASE_INSENSITIVE;
                    if (f.contains("m")) patternFlags |= Pattern.MULTILINE;
                    if (f.contains("s")) patternFlags |= Pattern.DOTALL;
                    if (f.contains("x")) patternFlags |= Pattern.COMMENTS;
                }
                Matcher matcher = Pattern.compile((String) pattern, patternFlags).matcher((String) value);
                // find looks for the pattern anywhere in the value, so matching abc against the
                // pattern b is true; a whole-string test needs anchors. An invalid pattern throws,
                // and the evaluation becomes undefined.
                stack.push(matcher.find());
            }
        });
        addBinary("and", new Binary() {
            @Override
            public Object apply(Object first, Object second) {
                // Both operands were already evaluated, and non-Boolean values count as false.
                return isTrue(first) && isTrue(second);
            }
        });
        addBinary("or", new Binary() {
            @Override
            public Object apply(Object first, Object second) {
                return isTrue(first) || isTrue(second);
            }
        });
        addBinary("eq", new Binary() {
            @Override
            public Object apply(Object first, Object second) {
                return valuesEqual(first, second);
            }
        });
        addBinary("ne", new Binary() {
            @Override
            public Object apply(Object first, Object second) {
                return !valuesEqual(first, second);
            }
        });
        addBinary("numeq", new Binary() {
            @Override
            public Object apply(Object first, Object second) {
                BigDecimal a = toNumber(first);
                BigDecimal b = toNumber(second);
                // Unlike eq, both sides must be numbers. 2 and 2.00 are equal because compareTo
                // ignores scale.
                return a != null && b != null && a.compareTo(b) == 0;
            }
        });
        addBinary("numne", new Binary() {
            @Override
            public Object apply(Object first, Object second) {
                BigDecimal a = toNumber(first);
                BigDecimal b = toNumber(second);
                // False when either side is not a number, so numne is not the negation of numeq.
                return a != null && b != null && a.compareTo(b) != 0;
            }
        });
        addBinary("inArray", new Binary() {
            @Override
            public Object apply(Object value, Object array) {
                // The second argument must be a List from an array literal; any other value gives
                // false. Items match through valuesEqual, so inArray(2, [2.0]) is true.
                if (!(array instanceof List)) {
                    return false;
                }
                for (Object item : (List<?>) array) {
                    if (valuesEqual(value, item)) {
                        return true;
                    }
                }
                return false;
            }
        });
        addBinary("concat", new Binary() {
            @Override
            public Object apply(Object first, Object second) {
                // Only two strings concatenate; numbers or booleans give UNDEFINED rather than
                // being converted.
                if (first instanceof String && second instanceof String) {
                    return (String) first + second;
                }
                return UNDEFINED;
            }
        });
        addNumberComparison("lt", new NumberComparison() {
            @Override public boolean test(int r) { return r < 0; }
        });
        addNumberComparison("lte", new NumberComparison() {
            @Override public boolean test(int r) { return r <= 0; }
        });
        addNumberComparison("gt", new NumberComparison() {
            @Override public boolean test(int r) { return r > 0; }
        });
        addNumberComparison("gte", new NumberComparison() {
            @Override public boolean test(int r) { return r >= 0; }
        });
        addSemverComparison("semverEq", new NumberComparison() {
            @Override public boolean test(int r) { return r == 0; }
        });
        addSemverComparison("semverNe", new NumberComparison() {
            @Override public boolean test(int r) { return r != 0; }
        });
        addSemverComparison("semverLt", new NumberComparison() {
            @Override public boolean test(int r) { return r < 0; }
        });
        addSemverComparison("semverLte", new NumberComparison() {
            @Override public boolean test(int r) { return r <= 0; }
        });
        addSemverComparison("semverGt", new NumberComparison() {
            @Override public boolean test(int r) { return r > 0; }
        });
        addSemverComparison("semverGte", new NumberComparison() {
            @Override public boolean test(int r) { return r >= 0; }
        });
    }
}
