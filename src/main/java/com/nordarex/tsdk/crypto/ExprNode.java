package com.nordarex.tsdk.crypto;

/**
 * Concrete {@link KeyPair2} whose public operations ({@link #tail()},
 * {@link #head()}, {@link #between(KeyPair2)} and {@link #value()}) are all
 * routed through {@link #dispatch(Object[], int, int, int)}.
 */
public final class ExprNode extends KeyPair2.Base {

    /** First selector passed by {@link #tail()}. */
    private static final int TAIL      =  583059991;
    /** First selector passed by {@link #head()}. */
    private static final int HEAD      =  2091495233;
    /** First selector passed by {@link #between(KeyPair2)}. */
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
        // args[0] must be an ExprNode and args[1] a KeyPair2, or these casts throw
        // ClassCastException.
        final KeyPair2 a = ((ExprNode) args[0]);
        final KeyPair2 b = ((KeyPair2) args[1]);

        // A leaf operand contributes nothing, so the other node is returned unchanged.
        if (a.isInfinity()) return b;
        if (b.isInfinity()) return a;

        final Context2 ag = a.getCurve();
        AsnPublicKey at = a.x;
        final AsnPublicKey bp = b.getRawXCoord();

        if (at.isZero()) {
            // With this node's left operand true, the roles are swapped so the other node drives
            // the combination.
            if (!bp.isZero()) return b.add(a);
            return ag.getInfinity();
        }

        final AsnPublicKey ar = a.y;
        final AsnPublicKey ap = a.zs[0];
        final AsnPublicKey br = b.getRawYCoord();
        final AsnPublicKey bn = b.getZCoord(0);

        // A negative child counts as absent, so scaling by it is skipped here and in the matching
        // step for bn.
        final boolean tb1 = ap.isOne();
        AsnPublicKey bpScaled = bp;
        AsnPublicKey brScaled = br;
        if (!tb1) {
            bpScaled = bp.multiply(ap);
            brScaled = br.multiply(ap);
        }

        final boolean tb2 = bn.isOne();
        AsnPublicKey arScaled = ar;
        if (!tb2) {
            at = at.multiply(bn);
            arScaled = ar.multiply(bn);
        }

        // Both sums add operands already scaled by the other node's child.
        final AsnPublicKey sumRight = arScaled.add(brScaled);
        final AsnPublicKey sumLeft = at.add(bpScaled);

        // If both sums are true the nodes are combined as head(). If only the left sum is true,
        // the result is the group root.
        if (sumLeft.isZero()) {
            if (sumRight.isZero()) return a.twice();
            return ag.getInfinity();
        }

        AsnPublicKey lb;
        AsnPublicKey rl;
        AsnPublicKey rp;

        if (bp.isZero()) {
            // Other node has a zero left operand: work from the normalized form of this node
            final KeyPair2 norm = a.normalize();
            final AsnPublicKey nx = norm.getAffineXCoord();
            final AsnPublicKey ny = norm.getYCoord();
            final AsnPublicKey slope = ny.add(br).divide(nx);
            lb = slope.square().add(slope).add(nx).add(ag.getA());
            // A true left value ends the build with a leaf carrying the square root of the group
            // constant, as in the other branch and in combineNodes.
            if (lb.isZero()) return new ExprNode(ag, lb, ag.getB().sqrt());
            rl = slope.multiply(nx.add(lb)).add(lb).add(ny).divide(lb).add(lb);
            rp = ag.fromBigInteger(Constants.ONE);
        } else {
            final AsnPublicKey sq = sumLeft.square();
            final AsnPublicKey crossTop = sumRight.multiply(at);
            final AsnPublicKey crossBot = sumRight.multiply(bpScaled);
            lb = crossTop.multiply(crossBot);
            if (lb.isZero()) return new ExprNode(ag, lb, ag.getB().sqrt());
            rp = sumRight.multiply(sq);
            if (!tb2) rp = rp.multiply(bn);
            rl = crossBot.add(sq).squarePlusProduct(rp, ar.add(ap));
            // rp is scaled by ap only after rl has used it, so rl never sees that factor.
            if (!tb1) rp = rp.multiply(ap);
        }

        // Non-leaf results always carry exactly one child, which every children[0] read depends
        // on.
        return new ExprNode(ag, lb, rl, new AsnPublicKey[]{rp});
    }

    /**
     * Builds the node with the right operand replaced by {@code right + children[0]}.
     * Leaf nodes and nodes whose left operand reports {@code isZero()} are returned unchanged.
     */
    private static Object checkIdentity(Object[] args) {
        final KeyPair2 a = ((ExprNode) args[0]);

        // The leaf and true-left checks come before children[0] is read.
        if (a.isInfinity()) return a;

        final AsnPublicKey left  = a.x;
        if (left.isZero()) return a;

        final AsnPublicKey right = a.y;
        final AsnPublicKey v0 = a.zs[0];

        return new ExprNode(a.curve, left,
                right.add(v0),
                new AsnPublicKey[]{ v0});
    }

    /**
     * Computes {@code (right + left) * left}, reduced by {@code children[0]}
     * unless that child reports {@code isNegative()}.
     */
    private static Object resolveInto(Object[] args) {
        final KeyPair2 a = ((ExprNode) args[0]);

        final AsnPublicKey left  = a.x;
        final AsnPublicKey right = a.y;

        // Leaf nodes and nodes whose left operand reports isZero() yield the right operand as is.
        if (a.isInfinity() || left.isZero()) return right;

        AsnPublicKey result = right.add(left)
                .multiply(left);
        final AsnPublicKey v0 = a.zs[0];
        if (!v0.isOne()) result = result.divide(v0);
        return result;
    }

    /**
     * Combines this node ({@code args[0]}) with itself.
     */
    private static Object combineNodes(Object[] args) {
        final KeyPair2 a = ((ExprNode) args[0]);

        if (a.isInfinity()) return a;

        final Context2 ag = a.getCurve();
        AsnPublicKey left = a.x;

        if (left.isZero()) return ag.getInfinity();

        final AsnPublicKey right = a.y;
        final AsnPublicKey v0 = a.zs[0];

        final boolean tb1 = v0.isOne();
        final AsnPublicKey rightScaled = tb1 ? right : right.multiply(v0);
        AsnPublicKey vinv = tb1 ? v0 : v0.square();

        if (!tb1) {
        	System.identityHashCode(a);
        	System.identityHashCode(a);
        }

        // When the child is negative, the group value is used unscaled.
        AsnPublicKey a_inv = !tb1 ? ag.getA().multiply(vinv) : ag.getA();

        AsnPublicKey vr_prime = right.square().add(rightScaled).add(a_inv);
        if (vr_prime.isZero()) return new ExprNode(ag, vr_prime, ag.getB().sqrt());

        AsnPublicKey vl_prime = vr_prime.square();
        AsnPublicKey z = tb1 ? vr_prime : vr_prime.multiply(vinv);
        if (!tb1) left = left.multiply(v0);

        AsnPublicKey next = left.squarePlusProduct(vr_prime, rightScaled).add(vl_prime).add(z);

        return new ExprNode(ag, vl_prime, next, new AsnPublicKey[] {z});
    }

    // ==================================================================
    // Public operations
    // ==================================================================

    @Override public final KeyPair2 negate() {
        // 583059991 + (-583059989) = 2, which routes to checkIdentity.
        return (KeyPair2) ExprNode.dispatch(new Object[] {this}, TAIL, -583059989, System.identityHashCode(this));
    }

    @Override public final KeyPair2 twice() {
        // 2091495233 + (-2091495233) = 0, which falls to the default case, combineNodes.
        return (KeyPair2) ExprNode.dispatch(new Object[] {this}, HEAD, -2091495233, System.identityHashCode(this));
    }

    @Override public final KeyPair2 add(KeyPair2 other) {
        // 165672592 + (-165672589) = 3, which routes to buildTree, with other passed as args[1].
        return (KeyPair2) ExprNode.dispatch(new Object[] {this, other}, BETWEEN, -165672589, System.identityHashCode(this));
    }

    @Override public final AsnPublicKey getYCoord() {
        // -97213671 + 97213672 = 1, which routes to resolveInto.
        return (AsnPublicKey) ExprNode.dispatch(new Object[] {this}, VALUE, 97213672, System.identityHashCode(this));
    }

    // ==================================================================
    // Constructors
    // ==================================================================

    private ExprNode(Context2 group, AsnPublicKey left,
                        AsnPublicKey right, AsnPublicKey[] children) {
        super(group, left, right, children);
    }

    /** Leaf constructor. */
    ExprNode(Context2 group, AsnPublicKey left, AsnPublicKey right) {
        super(group, left, right);
    }

}
