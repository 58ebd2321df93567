/*
 * Each grouping is built once, when the object is first used, and every getter returns that same
 * stored set on each call. The private fields hold the data and the public properties only forward
 * to them. Because each property is marked @JvmStatic, Java callers reach it as a static getter on
 * BindingSets rather than through INSTANCE.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.crypto.BindingKind as Binding

/** Fixed groupings of [Binding] values, each exposed through its own accessor. */
object BindingSets {
    /**
     * Single-member sets: contains() is true only for the one kind listed.
     */
    private val alphaOnlySet: Set<Binding> = setOf(Binding.ALPHA)
    private val betaOnlySet: Set<Binding> = setOf(Binding.BETA)
    private val gammaOnlySet: Set<Binding> = setOf(Binding.GAMMA)
    private val deltaOnlySet: Set<Binding> = setOf(Binding.DELTA)
    private val epsilonOnlySet: Set<Binding> = setOf(Binding.EPSILON)
    private val zetaOnlySet: Set<Binding> = setOf(Binding.ZETA)
    private val etaOnlySet: Set<Binding> = setOf(Binding.ETA)
    /**
     * setOf keeps the listed order, so iterating yields BETA before ZETA, while equality with
     * another set ignores order.
     */
    private val betaAndZetaSet: Set<Binding> = setOf(
        Binding.BETA,
        Binding.ZETA,
    )
    private val deltaAndEpsilonSet: Set<Binding> = setOf(
        Binding.DELTA,
        Binding.EPSILON,
    )
    private val thetaAndIotaSet: Set<Binding> = setOf(
        Binding.THETA,
        Binding.IOTA,
    )
    private val epsilonAndKappaSet: Set<Binding> = setOf(
        Binding.EPSILON,
        Binding.KAPPA,
    )
    /**
     * Every member of deltaAndEpsilon and of epsilonAndKappa is also in this set.
     */
    private val deltaEpsilonKappaSet: Set<Binding> = setOf(
        Binding.DELTA,
        Binding.EPSILON,
        Binding.KAPPA,
    )
    /**
     * ETA is listed before its partner here and in the next two sets, so it comes first when
     * iterating each of them.
     */
    private val etaAndBetaSet: Set<Binding> = setOf(Binding.ETA, Binding.BETA)
    private val etaAndDeltaSet: Set<Binding> = setOf(
        Binding.ETA,
        Binding.DELTA,
    )
    private val etaAndLambdaSet: Set<Binding> = setOf(Binding.ETA, Binding.LAMBDA)

    /**
     * No new set is built per call, so repeated reads return one identical object.
     */
    @JvmStatic
    val etaAndLambda: Set<Binding>
        get() = etaAndLambdaSet

    @JvmStatic
    val etaAndDelta: Set<Binding>
        get() = etaAndDeltaSet

    @JvmStatic
    val etaAndBeta: Set<Binding>
        get() = etaAndBetaSet

    @JvmStatic
    val deltaEpsilonKappa: Set<Binding>
        get() = deltaEpsilonKappaSet

    @JvmStatic
    val epsilonAndKappa: Set<Binding>
        get() = epsilonAndKappaSet

    @JvmStatic
    val thetaAndIota: Set<Binding>
        get() = thetaAndIotaSet

    @JvmStatic
    val deltaAndEpsilon: Set<Binding>
        get() = deltaAndEpsilonSet

    @JvmStatic
    val betaAndZeta: Set<Binding>
        get() = betaAndZetaSet

    @JvmStatic
    val etaOnly: Set<Binding>
        get() = etaOnlySet

    @JvmStatic
    val zetaOnly: Set<Binding>
        get() = zetaOnlySet

    @JvmStatic
    val epsilonOnly: Set<Binding>
        get() = epsilonOnlySet

    @JvmStatic
    val deltaOnly: Set<Binding>
        get() = deltaOnlySet

    @JvmStatic
    val gammaOnly: Set<Binding>
        get() = gammaOnlySet

    @JvmStatic
    val betaOnly: Set<Binding>
        get() = betaOnlySet

    @JvmStatic
    val alphaOnly: Set<Binding>
        get() = alphaOnlySet
}
