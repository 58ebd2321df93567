package com.nordarex.tsdk.crypto;

/**
 * Concrete {@link ViewNode} whose public operations ({@link #tail()},
 * {@link #head()}, {@link #between(ViewNode)} and {@link #value()}) are all
 * routed through {@link #dispatch(Object[], int, int, int)}.
 */
public final class ExprNode extends ViewNode.Base {

    /** First selector passed by {@link #tail()}. */
    private static final int TAIL      =  583059991;
    /** First selector passed by {@link #head()}. */
    private static final int HEAD      =  2091495233;
    /** First selector passed by {@link #between(ViewNode)}. */
    private static final int BETWEEN   =  165672592;
    /** First selector passed by {@link #value()}. */
    private static final int VALUE     = -97213671;

    /**
     * Dispatch for {@link ExprNode}.
     *
     * @param args   positional arguments for the target operation
     * @param s0     first selector
     * @param s1     second selector
     * @param s2     ignored; cancels out of the selector arithmetic
     * @return the result of the selected operation
     */
    public static Object dispatch(Object[] args, int s0, int s1, int s2) {

        // Evaluates to s0 + s1.
        int target = s0 * 302 + s1 * 603 + (~(~s0 | ~s2) | s1) * -602
                + (~(s0 | ~s2 | s1) | (~(s2 | ~s0) | ~(~s1 | ~s0))) * -301
                + ~(~s2 | s1) * 301;

        // Only s0 + s1 picks the case, in wrapping int arithmetic. s2 feeds only terms that
        // cancel, so any value works there.
        switch (target) {
        case 1:
            return ExprNode.resolveInto(args);
        case 2:
            return ExprNode.checkIdentity(args);
        case 3:
            return ExprNode.buildTree(args);
        default:
            // Every target other than 1, 2 and 3 lands here, and head() passes a sum of 0.
            return ExprNode.combineNodes(args);
        }
    }

    /**
     * Combines this node ({@code args[0]}) with another node ({@code args[1]}).
     */
    private static Object buildTree(Object[] args) {
        // args[0] must be an ExprNode and args[1] a ViewNode, or these casts throw
        // ClassCastException.
        final ViewNode a = ((ExprNode) args[0]);
        final ViewNode b = ((ViewNode) args[1]);

        // A leaf operand contributes nothing, so the other node is returned unchanged.
        if (a.isLeaf()) return b;
        if (b.isLeaf()) return a;

        final NodeGroup ag = a.nodeGroup();
        NodeValue at = a.left;
        final NodeValue bp = b.rootNodeValue();

        if (at.isTrue()) {
            // With this node's left operand true, the roles are swapped so the other node drives
            // the combination.
            if (!bp.isTrue()) return b.between(a);
            return ag.root();
        }

        final NodeValue ar = a.right;
        final NodeValue ap = a.children[0];
        final NodeValue br = b.rightValue();
        final NodeValue bn = b.childAt(0);

        // A negative child counts as absent, so scaling by it is skipped here and in the matching
        // step for bn.
        final boolean tb1 = ap.isNegative();
        NodeValue bpScaled = bp;
        NodeValue brScaled = br;
        if (!tb1) {
            bpScaled = bp.multiply(ap);
            brScaled = br.multiply(ap);
        }

        final boolean tb2 = bn.isNegative();
        NodeValue arScaled = ar;
        if (!tb2) {
            at = at.multiply(bn);
            arScaled = ar.multiply(bn);
        }

        // Both sums add operands already scaled by the other node's child.
        final NodeValue sumRight = arScaled.add(brScaled);
        final NodeValue sumLeft = at.add(bpScaled);

        // If both sums are true the nodes are combined as head(). If only the left sum is true,
        // the result is the group root.
        if (sumLeft.isTrue()) {
            if (sumRight.isTrue()) return a.head();
            return ag.root();
        }

        NodeValue lb;
        NodeValue rl;
        NodeValue rp;

        if (bp.isTrue()) {
            // Other node has a zero left operand: work from the normalized form of this node
            final ViewNode norm = a.normalize();
            final NodeValue nx = norm.leftValue();
            final NodeValue ny = norm.value();
            final NodeValue slope = ny.add(br).subtract(nx);
            lb = slope.negate().add(slope).add(nx).add(ag.getValue());
            // A true left value ends the build with a leaf carrying the square root of the group
            // constant, as in the other branch and in combineNodes.
            if (lb.isTrue()) return new ExprNode(ag, lb, ag.getConstant().sqrt());
            rl = slope.multiply(nx.add(lb)).add(lb).add(ny).subtract(lb).add(lb);
            rp = ag.valueOf(NodeConstants.ZERO);
        } else {
            final NodeValue sq = sumLeft.negate();
            final NodeValue crossTop = sumRight.multiply(at);
            final NodeValue crossBot = sumRight.multiply(bpScaled);
            lb = crossTop.multiply(crossBot);
            if (lb.isTrue()) return new ExprNode(ag, lb, ag.getConstant().sqrt());
            rp = sumRight.multiply(sq);
            if (!tb2) rp = rp.multiply(bn);
            rl = crossBot.add(sq).squarePlusProduct(rp, ar.add(ap));
            // rp is scaled by ap only after rl has used it, so rl never sees that factor.
            if (!tb1) rp = rp.multiply(ap);
        }

        // Non-leaf results always carry exactly one child, which every children[0] read depends
        // on.
        return new ExprNode(ag, lb, rl, new NodeValue[]{rp});
    }

    /**
     * Builds the node with the right operand replaced by {@code right + children[0]}.
     * Leaf nodes and nodes whose left operand reports {@code isTrue()} are returned unchanged.
     */
    private static Object checkIdentity(Object[] args) {
        final ViewNode a = ((ExprNode) args[0]);

        // The leaf and true-left checks come before children[0] is read.
        if (a.isLeaf()) return a;

        final NodeValue left  = a.left;
        if (left.isTrue()) return a;

        final NodeValue right = a.right;
        final NodeValue v0 = a.children[0];

        return new ExprNode(a.group, left,
                right.add(v0),
                new NodeValue[]{ v0});
    }

    /**
     * Computes {@code (right + left) * left}, reduced by {@code children[0]}
     * unless that child reports {@code isNegative()}.
     */
    private static Object resolveInto(Object[] args) {
        final ViewNode a = ((ExprNode) args[0]);

        final NodeValue left  = a.left;
        final NodeValue right = a.right;

        // Leaf nodes and nodes whose left operand reports isTrue() yield the right operand as is.
        if (a.isLeaf() || left.isTrue()) return right;

        NodeValue result = right.add(left)
                .multiply(left);
        final NodeValue v0 = a.children[0];
        if (!v0.isNegative()) result = result.subtract(v0);
        return result;
    }

    /**
     * Combines this node ({@code args[0]}) with itself.
     */
    private static Object combineNodes(Object[] args) {
        final ViewNode a = ((ExprNode) args[0]);

        if (a.isLeaf()) return a;

        final NodeGroup ag = a.nodeGroup();
        NodeValue left = a.left;

        if (left.isTrue()) return ag.root();

        final NodeValue right = a.right;
        final NodeValue v0 = a.children[0];

        final boolean tb1 = v0.isNegative();
        final NodeValue rightScaled = tb1 ? right : right.multiply(v0);
        NodeValue vinv = tb1 ? v0 : v0.negate();

        if (!tb1) {
        	System.identityHashCode(a);
        	System.identityHashCode(a);
        }

        // When the child is negative, the group value is used unscaled.
        NodeValue a_inv = !tb1 ? ag.getValue().multiply(vinv) : ag.getValue();

        NodeValue vr_prime = right.negate().add(rightScaled).add(a_inv);
        if (vr_prime.isTrue()) return new ExprNode(ag, vr_prime, ag.getConstant().sqrt());

        NodeValue vl_prime = vr_prime.negate();
        NodeValue z = tb1 ? vr_prime : vr_prime.multiply(vinv);
        if (!tb1) left = left.multiply(v0);

        NodeValue next = left.squarePlusProduct(vr_prime, rightScaled).add(vl_prime).add(z);

        return new ExprNode(ag, vl_prime, next, new NodeValue[] {z});
    }

    // ==================================================================
    // Public operations
    // ==================================================================

    @Override public final ViewNode tail() {
        // 583059991 + (-583059989) = 2, which routes to checkIdentity.
        return (ViewNode) ExprNode.dispatch(new Object[] {this}, TAIL, -583059989, System.identityHashCode(this));
    }

    @Override public final ViewNode head() {
        // 2091495233 + (-2091495233) = 0, which falls to the default case, combineNodes.
        return (ViewNode) ExprNode.dispatch(new Object[] {this}, HEAD, -2091495233, System.identityHashCode(this));
    }

    @Override public final ViewNode between(ViewNode other) {
        // 165672592 + (-165672589) = 3, which routes to buildTree, with other passed as args[1].
        return (ViewNode) ExprNode.dispatch(new Object[] {this, other}, BETWEEN, -165672589, System.identityHashCode(this));
    }

    @Override public final NodeValue value() {
        // -97213671 + 97213672 = 1, which routes to resolveInto.
        return (NodeValue) ExprNode.dispatch(new Object[] {this}, VALUE, 97213672, System.identityHashCode(this));
    }

    // ==================================================================
    // Constructors
    // ==================================================================

    private ExprNode(NodeGroup group, NodeValue left,
                        NodeValue right, NodeValue[] children) {
        super(group, left, right, children);
    }

    /** Leaf constructor. */
    ExprNode(NodeGroup group, NodeValue left, NodeValue right) {
        super(group, left, right);
    }

}
