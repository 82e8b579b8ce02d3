/*
 * Parses a condition string into a tree of "&&" and "||" nodes over comparison leaves, then
 * evaluates it to a Boolean. Operands can be "$"-prefixed names, resolved from class-level config,
 * system properties, login state or positional arguments. of() parses once at construction;
 * setArgs() may then supply positional values before evaluate() is called. All parsing shares one
 * static NodeStack: parse pushes a root group first and pops it last, so each call leaves the
 * stack as it found it only when parentheses balance.
 */
package com.galmeto.kkcommon.util;

import java.util.HashMap;
import java.util.Stack;
import com.galmeto.kkcommon.AppEnvironment;

public class ConditionEvaluator {
    /**
     * Filled once at class load with "$model" and "$version", plus "$channel" once setChannel
     * runs; resolveValue matches these keys only against a whole operand.
     */
    static HashMap<String, String> config = new HashMap<>();
    static String TAG = ConditionEvaluator.class.getSimpleName();

    static {
        config.put("$model", AppEnvironment.getSystemProperty("ro.product.model"));
        config.put("$version", CommonUtil.getVersionCode() + "");
    }

    /**
     * Only a call that finds no stored channel takes effect, so later calls keep the first value.
     */
    public static void setChannel(String channel) {
        if (config.get("$channel") == null) {
            config.put("$channel", channel);
        }
    }

    /**
     * Parses immediately, so each call builds and logs a fresh tree even for the same text.
     */
    public static Expression of(String exp) {
        return new Expression(exp);
    }

    public static class Expression {
        String expression;
        Node root;
        /**
         * Positional values for "$0", "$1" and so on; they are read only during evaluation, so
         * they may be set after parsing.
         */
        String[] args;

        public Expression(String expression) {
            this.expression = expression;
            root = parse(expression);
        }

        /**
         * Returns this for chaining, e.g. of("$0==abc").setArgs("abc").evaluate() resolves "$0" to
         * "abc" and yields true.
         */
        public Expression setArgs(String... objects) {
            args = objects;
            return this;
        }

        // Builds a tree of "&&" / "||" nodes; parentheses open a new group on the node stack.
        private Node parse(String expression) {
            StringBuilder stringBuilder = new StringBuilder();
            // Root group; each '(' pushes another and each ')' pops one, and the root is popped at
            // the end to become the result.
            Node.NodeStack.pushNew();

            for (int i = 0; i < expression.length(); i++) {
                char cur = expression.charAt(i);
                if (cur == '(') {
                    Node.NodeStack.pushNew();
                } else if (cur == ')') {
                    Node node = Node.NodeStack.pop();
                    // A group without an operator, such as "(a==b)", keeps its text in the builder
                    // so that the enclosing group picks it up as an operand.
                    if (stringBuilder.length() > 0 && !node.isNone()) {
                        node.rightChild = Node.ofValue(stringBuilder.toString());
                        stringBuilder = new StringBuilder();
                    }
                    Node top = Node.NodeStack.peek();
                    // A finished group becomes the left child of an enclosing group that has no
                    // operator yet; otherwise it fills the right side of the enclosing operator.
                    if (top.isNone()) {
                        if (node.isCenter()) {
                            top.leftChild = node;
                        }
                    } else {
                        top.rightChild = node;
                    }
                } else if ((cur == '&' || cur == '|')) {
                    // The operator is taken as two characters, so i++ skips its second half.
                    String token = cur + "" + cur;
                    i++;
                    Node top = Node.NodeStack.peek();
                    // First operator in this group: pending text becomes the left operand, or the
                    // right one if a closed group already filled the left slot.
                    if (top.isNone()) {
                        if (stringBuilder.length() > 0) {
                            if (top.leftChild == null) {
                                top.leftChild = Node.ofToken(stringBuilder.toString());
                            } else {
                                top.rightChild = Node.ofValue(stringBuilder.toString());
                            }
                        }
                        top.token = token;
                        top.grouping = Grouping.center;
                        stringBuilder = new StringBuilder();
                    } else if (top.isCenter()) {
                        Node left = Node.NodeStack.pop();
                        if (stringBuilder.length() > 0) {
                            left.rightChild = Node.ofValue(stringBuilder.toString());
                        }
                        Node newNode = Node.NodeStack.pushNew();
                        newNode.token = token;
                        newNode.grouping = Grouping.center;
                        newNode.leftChild = left;
                        stringBuilder = new StringBuilder();
                    } else {
                        stringBuilder.append(cur);
                    }
                } else {
                    stringBuilder.append(cur);
                }

            }

            // Trailing text is the last right operand; with no operator at all, as in "$model==X",
            // the whole expression becomes the root's own token and is evaluated as a single leaf.
            if (stringBuilder.length() > 0) {
                Node top = Node.NodeStack.peek();
                if (top.isNone()) {
                    top.token = stringBuilder.toString();
                } else {
                    top.rightChild = Node.ofValue(stringBuilder.toString());
                }
            }

            Node root = Node.NodeStack.pop();
            dump(root, "");
            return root;
        }

        /**
         * Logs the tree in order, adding one dash per level of depth.
         */
        private void dump(Node node, String dept) {
            if (node.leftChild != null) {
                dump(node.leftChild, dept + "-");
            }
            Logger.debug(TAG, dept + node.token);
            if (node.rightChild != null) {
                dump(node.rightChild, dept + "-");
            }
        }

        public Boolean evaluate() {
            // Works on a deep copy because leaves cache their operator index and resolved
            // operands; the stored tree keeps index -1, so every call resolves again against the
            // current args and config.
            return evaluateNode(this.root.copy());
        }

        private Boolean evaluateNode(Node cur) {
            Boolean left = null;
            Boolean right = null;
            Boolean result = null;
            // A root without a token is a group that received only a child, e.g. the outer group
            // of "(a&&b)", so evaluation steps down to that child.
            if (cur.token == null) {
                if (cur.leftChild != null) {
                    cur = cur.leftChild;
                } else if (cur.rightChild != null) {
                    cur = cur.rightChild;
                }
            }
            if (cur.isLeaf()) {
                result = cur.evaluate(args);
            } else {
                // Operator children recurse and comparison leaves are evaluated directly; both
                // sides are computed before combining, so there is no short-circuit.
                if (cur.leftChild != null) {
                    if (cur.leftChild.isCenter()) {
                        left = evaluateNode(cur.leftChild);
                    } else {
                        left = cur.leftChild.evaluate(args);
                    }
                }
                String op = cur.token;
                if (cur.rightChild != null) {
                    if (cur.rightChild.isCenter()) {
                        right = evaluateNode(cur.rightChild);
                    } else {
                        right = cur.rightChild.evaluate(args);
                    }
                }
                // Any token other than "&&" is combined as "||".
                if (op.equals("&&")) {
                    result = left && right;
                    Logger.debug(TAG,left + "&&" + right + "==" + result);
                } else {
                    result = left || right;
                    Logger.debug(TAG,left + "||" + right + "==" + result);
                }
            }
            return result;
        }

        enum Grouping {
            none, center
        }

        /**
         * Either an operator node (grouping center, token "&&" or "||") or a leaf whose token is
         * comparison text; leaves are created with grouping null.
         */
        static class Node implements Cloneable {
            Grouping grouping;
            Node rightChild;
            Node leftChild;
            String token;
            /**
             * Index order is relied on by the switch in evaluate(), and the backwards search tries
             * "==", ">=", "<=" before ">" and "<".
             */
            String[] operators = {"<", ">", "<=", ">=", "=="};
            int operatorIndex = -1;
            String left;
            String right;

            @Override
            public Object clone() throws CloneNotSupportedException {
                return copy();
            }

            /**
             * super.clone copies fields shallowly, so the operators array is shared, while the
             * children are copied recursively; if cloning fails, this same node is returned.
             */
            public Node copy() {
                Node node;
                try {
                    node = (Node) super.clone();
                    if (leftChild != null) {
                        node.leftChild = leftChild.copy();
                    }
                    if (rightChild != null) {
                        node.rightChild = rightChild.copy();
                    }
                } catch (Exception e) {
                    node = this;
                }
                return node;
            }

            public Node(String token) {
                this.token = token;
            }

            public Node(Grouping grouping) {
                this.grouping = grouping;
            }

            /**
             * For "$version>=100", "==" is not found, ">=" is found at index 3, the operands
             * resolve to the version code and "100", and the result is a long comparison.
             */
            public Boolean evaluate(String[] configured) {
                Boolean result = null;
                if (operatorIndex == -1) {
                    // two-character operators are tried before the one-character ones they start with
                    for (int i = operators.length - 1; i >= 0; i--) {
                        if (evaluateOperator(token, operators[i], configured)) {
                            operatorIndex = i;
                            break;
                        }
                    }
                }
                // Indices 0-3 parse both operands as long, so non-numeric text throws
                // NumberFormatException; index 4 compares the strings exactly.
                switch (operatorIndex) {
                    case 0:
                        result = Long.parseLong(left) < Long.parseLong(right);
                        break;
                    case 1:
                        result = Long.parseLong(left) > Long.parseLong(right);
                        break;
                    case 2:
                        result = Long.parseLong(left) <= Long.parseLong(right);
                        break;
                    case 3:
                        result = Long.parseLong(left) >= Long.parseLong(right);
                        break;
                    case 4:
                        result = left.equals(right);
                        break;
                }
                Logger.debug(TAG, left + operators[operatorIndex] + right + "=" + result);
                return result;
            }

            private boolean evaluateOperator(String token, String op, String[] configured) {
                if (token.contains(op)) {
                    // Only the first two pieces are used, e.g. "a>=b" splits into "a" and "b".
                    String[] tokens = token.split(op);
                    left = resolveValue(tokens[0], configured);
                    right = resolveValue(tokens[1], configured);
                    return true;
                }
                return false;
            }

            // Replaces "$visitor", "$sys_<property>", configured keys and "$<index>" arguments by their values.
            private String resolveValue(String token, String[] configured) {
                String resolvedValue = token;
                try {
                    if (token.equals("$visitor")) {
                        resolvedValue = com.galmeto.kkcommon.CommonSetting.getInstance().needsLogin() ? "true" : "false";
                    } else if (token.startsWith("$sys_")) {
                        resolvedValue = AppEnvironment.getSystemProperty(token.substring(5));
                        if (resolvedValue == null) {
                            resolvedValue = "null";
                        }
                    } else if (config.containsKey(token)) {
                        resolvedValue = config.get(token);
                    } else if (token.startsWith("$")) {
                        resolvedValue = configured[Integer.parseInt(token.substring(1))];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resolvedValue = token;
                }
                return resolvedValue;
            }

            static Node ofToken(String token) {
                return new Node(token);
            }

            static Node ofValue(String value) {
                return new Node(value);
            }

            public boolean isNone() {
                return grouping == Grouping.none;
            }

            public boolean isCenter() {
                return grouping == Grouping.center;
            }

            public boolean isLeaf() {
                return leftChild == null && rightChild == null;
            }

            /**
             * Static, so every parse in the process pushes and pops on this one stack.
             */
            static class NodeStack {
                static Stack<Node> nodes = new Stack<>();

                public static Node peek() {
                    return nodes.peek();
                }

                public static Node pushNew() {
                    nodes.add(new Node(Grouping.none));
                    return peek();
                }

                public static Node pop() {
                    return nodes.pop();
                }
            }
        }

    }
}
