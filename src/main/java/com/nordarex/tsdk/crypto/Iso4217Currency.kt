/*
 * Builds eight fixed, ordered lists of ScrollContainer objects once, while the object initializes,
 * and hands them out through eight static getters. Each getter calls dispatch with a selector
 * pair, and the sum of that pair picks a list. Dispatch returns two of the lists itself and passes
 * the other six to private fetch helpers. Each lookup also moves the shared counters seedA and
 * seedB, which stay within 0..127. In fetchListX and fetchListDrag the parity of those counters
 * decides whether the list comes back or a NullPointerException is thrown, so the order in which
 * the getters are read matters. The init block runs after all lists exist and compares two values
 * derived from the clock.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.crypto.CurrencyContainers as ContainerFactory

/**
 * As a Kotlin object, its property initializers and the init block run once, in textual order, on
 * first access from Kotlin or Java. All eight lists are therefore built before the time check at
 * the bottom runs.
 */
object Iso4217Currency {
    // Builds one container through the factory's selector-based lookup.
    private fun containerOf(selector: Int, pairedSelector: Int): ScrollContainer =
        ContainerFactory.createContainer(arrayOf<Any?>(), selector, pairedSelector, System.currentTimeMillis().toInt()) as ScrollContainer

    // Branch counters; every lookup advances them and their parity picks the path taken.
    private var seedA: Int = 0
    /**
     * The counters start with seedA at 0 and seedB at 1. Every later write is (a counter plus a
     * positive constant) % 128, so both stay in 0..127 and the modulo never sees a negative or
     * overflowed value. Only fetchListX, fetchListNavBar and fetchListDrag write seedA; every
     * other path changes seedB alone.
     */
    private var seedB: Int = 1

    // Picks one of the container lists from the selector pair.
    @JvmStatic
    fun dispatch(
        args: Array<Any?>,
        selector: Int,
        pairedSelector: Int,
        time: Int
    ): Any {
        // These complements feed the bitwise terms of the key expression below. time appears only
        // inside those terms and cancels out of the result.
        val notPaired = pairedSelector.inv()
        val notTime = time.inv()
        val notSelector = selector.inv()
        // Only cases 3 and 4 assign this. Every other case returns straight from its branch.
        val result: List<ScrollContainer>
        // Per bit, the first and third 959-terms add up to (selector and pairedSelector) - 1, and
        // the -959 term subtracts -1 - (selector or pairedSelector). The 959 part is therefore 959
        // times (selector + pairedSelector), and with the -958 part only selector + pairedSelector
        // remains, with Int wrap. Example: setY passes 1493613737 and -1493613731, which sum to 6,
        // so fetchListX runs.
        when (selector * -958 + pairedSelector * -958 +
            ((notPaired or notTime).inv() or (notSelector or time).inv() or (notTime or selector).inv()) * 959 +
            (pairedSelector or selector).inv() * -959 +
            ((selector or time).inv() or ((notSelector or notTime).inv() or (notPaired or time).inv())) * 959) {
            // Key 1 comes from dragContainers, whose selectors 1898550582 and -1898550581 sum to
            // 1.
            1 -> {
                return fetchListDrag(args)
            }
            // Key 2 comes from compoundContainers, whose selectors 441645745 and -441645743 sum to
            // 2.
            2 -> {
                return fetchListCompound(args)
            }
            // Key 3 comes from focusContainers. It returns listFocus and changes only seedB.
            3 -> {
                val counter = seedA
                // step is seedA + 79. Its seedB value is overwritten a few lines down, so only the
                // second assignment lasts.
                val step = counter + 80 - 1
                seedB = step % 128
                // The list reference is taken before the final seedB update. The returned list
                // does not depend on the counters in this branch.
                result = listFocus
                val low = counter and 0x6d
                val high = counter or 0x6d
                // (a and b) xor (a or b) is a xor b, and (a or b) and (a and b) is a and b. Their
                // xor plus the doubled and is plain addition, so next is counter + 109. Starting
                // from seedA = 0, seedB ends at 109.
                val next = (low xor high) + ((high and low) shl 1)
                seedB = next % 128
            }
            // Key 4 comes from yContainers. It returns listY and, like case 3, writes only seedB.
            4 -> {
                val counter = seedA
                // 2 * (counter or 0x49) - (counter xor 0x49) equals counter + 73. This value is
                // overwritten below.
                val step = ((counter or 0x49) shl 1) - (counter xor 0x49)
                seedB = step % 128
                result = listY
                val sum = (counter and 0x28) + (counter or 0x28)
                // sum is counter + 40. ((sum or -1) shl 1) is -2 and sum.inv() is -sum - 1, so
                // next is sum - 1 and seedB ends at (seedA + 39) % 128. Starting from seedA = 0,
                // that is 39.
                val next = ((sum or -1) shl 1) - sum.inv()
                seedB = next % 128
            }
            // Key 5 comes from navBarContainers, whose selectors 1292077796 and -1292077791 sum to
            // 5.
            5 -> {
                return fetchListNavBar(args)
            }
            // Key 6 comes from xContainers. Whether this lookup returns depends on seedB.
            6 -> {
                return fetchListX(args)
            }
            // Key 7 comes from layoutContainers, whose selectors 1048037265 and -1048037258 sum to
            // 7.
            7 -> {
                return fetchListLayout(args)
            }
            else -> {
                return fetchListNavClick(args)
            }
        }
        // Only cases 3 and 4 reach this line. result is definitely assigned here because every
        // other branch has already returned.
        return result
    }

    /**
     * Returns listCompound. It reads seedA and writes only seedB, twice, so only the second write
     * lasts.
     */
    private fun fetchListCompound(args: Array<Any?>): Any {
        val counter = seedA
        // xor plus the doubled and is addition, so step is seedA + 89. Starting from seedA = 0,
        // step is 89 and seedB is briefly 89.
        val step = (counter xor 0x59) + ((counter and 0x59) shl 1)
        seedB = step % 128
        val result: List<ScrollContainer>
        if (step % 2 != 0) {
            result = listCompound
        } else {
            result = listCompound
            val quotient = 53 / 0
        }
        val low = counter and 0x17
        // (counter xor 0x17) or (counter and 0x17) is counter or 0x17. next is therefore counter +
        // 23, and seedB ends at (seedA + 23) % 128, which is 23 starting from seedA = 0.
        val high = (counter xor 0x17) or low
        val next = (low xor high) + ((high and low) shl 1)
        seedB = next % 128
        return result
    }

    /**
     * Reads seedB and writes only seedA. The two seedA writes are derived from the same seedB, and
     * only the second lasts.
     */
    private fun fetchListX(args: Array<Any?>): Any {
        val state = seedB
        val merged = state or 0x4b
        val doubled = merged shl 1
        // merged and not(state and 0x4b) is state xor 0x4b, so negated is the negative of that
        // xor.
        val negated = -(merged and (state and 0x4b).inv())
        // (x and y) + (x or y) equals x + y. step is therefore 2 * (state or 0x4b) - (state xor
        // 0x4b), which is state + 75.
        val step = (doubled and negated) + (negated or doubled)
        seedA = step % 128
        val result = listX
        // next is seedB + 81. Its remainder becomes the lasting seedA, and the parity test below
        // uses next before the modulo.
        val next = state + 82 - 1
        seedA = next % 128
        // next is even only when seedB is odd. With the start value seedB = 1, next is 82, seedA
        // becomes 82 and listX is returned. With an even seedB the method throws
        // NullPointerException, and seedA has already been updated.
        if (next % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    /**
     * Reads seedB, derives seedA from it, and then derives a new seedB from that seedA. Both
     * counters change on this path.
     */
    private fun fetchListNavBar(args: Array<Any?>): Any {
        val state = seedB
        // xor plus the doubled and is seedB + 96. On the next line, ((sum or -1) shl 1) -
        // sum.inv() is -2 + sum + 1, so step is seedB + 95.
        val sum = (state xor 0x60) + ((state and 0x60) shl 1)
        val step = ((sum or -1) shl 1) - sum.inv()
        val counter = step % 128
        // seedA is written before next is derived from it, so seedB here depends on the new seedA.
        seedA = counter
        val result = listNavBar
        val low = counter and 0x69
        // The double negation cancels, and (counter xor 0x69) or (counter and 0x69) is counter or
        // 0x69.
        val high = -(-((counter xor 0x69) or low))
        // low or high is high, and high xor low is counter xor 0x69. next is therefore 2 *
        // (counter or 0x69) - (counter xor 0x69), which is counter + 105. Trace from seedB = 1:
        // step 96, seedA 96, next 201, seedB 73.
        val next = ((low or high) shl 1) - (high xor low)
        seedB = next % 128
        // Tests next before the modulo. In the trace above, 201 is odd, so listNavBar returns
        // here.
        if (next % 2 != 0) {
            return result
        }
        val quotient = 57 / 0
        return result
    }

    /**
     * Derives seedB from seedA. On the branch that returns, it then writes seedA from the new
     * seedB, so both counters change there.
     */
    private fun fetchListDrag(args: Array<Any?>): Any {
        val base = seedA + 77 - 1
        // base.inv() is -base - 1, and base and 0.inv() is base. The sum is base - 1, so step is
        // seedA + 75.
        val step = base.inv() + ((base and 0.inv()) shl 1)
        val state = step % 128
        seedB = state
        // step is odd only when seedA is even. An even step skips to the NullPointerException
        // below, and seedB has already been updated.
        if (step % 2 != 0) {
            val result = listDrag
            // (state and 0x20) + (state or 0x20) is state + 32, so next is state + 31. Trace from
            // seedA = 0: step 75, seedB 75, next 106, seedA 106, and listDrag is returned.
            val next = (state and 0x20) + (state or 0x20) - 1
            seedA = next % 128
            if (next % 2 != 0) {
                val quotient = 80 / 0
                return result
            }
            // This return is reached when next is even, as in the trace above.
            return result
        }
        throw NullPointerException()
    }

    /**
     * Returns listLayout and writes only seedB.
     */
    private fun fetchListLayout(args: Array<Any?>): Any {
        // The constant terms total +7, so step is seedA + 7. Starting from seedA = 0, seedB
        // becomes 7.
        val step = seedA + 9 - 1 + 0 - 1
        seedB = step % 128
        val result: List<ScrollContainer>
        if (step % 2 != 0) {
            result = listLayout
        } else {
            result = listLayout
            val quotient = 22 / 0
        }
        return result
    }

    /**
     * Returns listNavClick, the three-entry list, and writes only seedB.
     */
    private fun fetchListNavClick(args: Array<Any?>): Any {
        // step is seedA + 51. Starting from seedA = 0, seedB becomes 51.
        val step = seedA + 52 - 1
        seedB = step % 128
        val result: List<ScrollContainer>
        if (step % 2 != 0) {
            result = listNavClick
        } else {
            result = listNavClick
            val quotient = 79 / 0
        }
        return result
    }

    @JvmStatic
    @get:JvmName("setOnLongClickListener")
    val navClickContainers: List<ScrollContainer>
        get() = dispatch(arrayOf(), -2102929535, 2102929535, System.currentTimeMillis().toInt()) as List<ScrollContainer>


    /**
     * The selector sum 1048037265 + -1048037258 = 7 selects fetchListLayout. The clock value
     * passed last has no effect on the key.
     */
    @JvmStatic
    @get:JvmName("setOnDragListener")
    val layoutContainers: List<ScrollContainer>
        get() = dispatch(arrayOf(), 1048037265, -1048037258, System.currentTimeMillis().toInt()) as List<ScrollContainer>


    /**
     * The sum 1 selects fetchListDrag, which returns only while seedA is even. Reading other
     * getters first can therefore change whether this one returns or throws.
     */
    @JvmStatic
    @get:JvmName("getNavBarTitleString")
    val dragContainers: List<ScrollContainer>
        get() = dispatch(arrayOf(), 1898550582, -1898550581, System.currentTimeMillis().toInt()) as List<ScrollContainer>


    /**
     * The sum 5 selects fetchListNavBar, which updates both counters.
     */
    @JvmStatic
    @get:JvmName("setCompoundDrawableTintBlendMode")
    val navBarContainers: List<ScrollContainer>
        get() = dispatch(arrayOf(), 1292077796, -1292077791, System.currentTimeMillis().toInt()) as List<ScrollContainer>


    /**
     * The sum 6 selects fetchListX, which returns only while seedB is odd. That holds on a first
     * read from the start values, because seedB begins at 1.
     */
    @JvmStatic
    @get:JvmName("setY")
    val xContainers: List<ScrollContainer>
        get() = dispatch(arrayOf(), 1493613737, -1493613731, System.currentTimeMillis().toInt()) as List<ScrollContainer>


    /**
     * The sum 3 is handled inside dispatch itself. It returns listFocus and sets seedB to (seedA +
     * 109) % 128.
     */
    @JvmStatic
    @get:JvmName("setOnFocusChangeListener")
    val focusContainers: List<ScrollContainer>
        get() = dispatch(arrayOf(), -15501334, 15501337, System.currentTimeMillis().toInt()) as List<ScrollContainer>


    /**
     * The sum 2 selects fetchListCompound, which returns listCompound and moves only seedB.
     */
    @JvmStatic
    @get:JvmName("setX")
    val compoundContainers: List<ScrollContainer>
        get() = dispatch(arrayOf(), 441645745, -441645743, System.currentTimeMillis().toInt()) as List<ScrollContainer>


    /**
     * The sum 4 is handled inside dispatch itself. It returns listY and leaves seedB at (seedA +
     * 39) % 128.
     */
    @JvmStatic
    @get:JvmName("setDividerPadding")
    val yContainers: List<ScrollContainer>
        get() = dispatch(arrayOf(), 231747619, -231747615, System.currentTimeMillis().toInt()) as List<ScrollContainer>


    /**
     * Holds 145 entries in fixed positions, built while the object initializes. Each containerOf
     * entry is a separate factory call. ContainerFactory accessors fill positions 3, 21, 24, 72,
     * 94, 97, 105 and 126. Many selector pairs here also appear in other lists at other positions,
     * so an index only has meaning within one list.
     */
    private val listY: List<ScrollContainer> = listOf(
        containerOf(-2083819014, 2083819274), // 0
        containerOf(-1011895312, 1011895321), // 1
        containerOf(-295274971, 295275047), // 2
        ContainerFactory.slotA(), // 3
        containerOf(-277852138, 277852278), // 4
        containerOf(-1682963128, 1682963325), // 5
        containerOf(-723855524, 723855815), // 6
        containerOf(1141559325, -1141559237), // 7
        containerOf(1772435218, -1772435124), // 8
        containerOf(-924164799, 924164835), // 9
        containerOf(515351821, -515351807), // 10
        containerOf(-1230585466, 1230585788), // 11
        containerOf(734447884, -734447680), // 12
        containerOf(-379289945, 379290005), // 13
        containerOf(1915925688, -1915925343), // 14
        containerOf(-716248608, 716248710), // 15
        containerOf(917924569, -917924437), // 16
        containerOf(1196236112, -1196235837), // 17
        containerOf(1940310376, -1940310030), // 18
        containerOf(86742833, -86742816), // 19
        containerOf(-1174076765, 1174076766), // 20
        ContainerFactory.slotB(), // 21
        containerOf(-1615469829, 1615469915), // 22
        containerOf(-1881299408, 1881299423), // 23
        ContainerFactory.sharedContainer(), // 24
        containerOf(195508491, -195508372), // 25
        containerOf(-2138211136, 2138211449), // 26
        containerOf(549842074, -549841748), // 27
        containerOf(-760802716, 760802844), // 28
        containerOf(359182370, -359182247), // 29
        containerOf(-1462234220, 1462234446), // 30
        containerOf(-1035682771, 1035682891), // 31
        containerOf(1983406315, -1983406097), // 32
        containerOf(-1626831878, 1626831945), // 33
        containerOf(200807115, -200806937), // 34
        containerOf(-1441880656, 1441880861), // 35
        containerOf(1824435141, -1824434907), // 36
        containerOf(-1313384661, 1313384926), // 37
        containerOf(-1832687045, 1832687057), // 38
        containerOf(-1374213876, 1374213894), // 39
        containerOf(1795496776, -1795496733), // 40
        containerOf(1141641663, -1141641348), // 41
        containerOf(-1176179343, 1176179681), // 42
        containerOf(-1845400423, 1845400575), // 43
        containerOf(1375405196, -1375405156), // 44
        containerOf(-973064348, 973064656), // 45
        containerOf(319128643, -319128643), // 46
        containerOf(-635964588, 635964642), // 47
        containerOf(-1243332556, 1243332898), // 48
        containerOf(-1924426624, 1924426856), // 49
        containerOf(-1410581061, 1410581151), // 50
        containerOf(-1992582791, 1992582883), // 51
        containerOf(-104173066, 104173310), // 52
        containerOf(-1329911471, 1329911724), // 53
        containerOf(-1881882504, 1881882737), // 54
        containerOf(330540592, -330540444), // 55
        containerOf(219657731, -219657690), // 56
        containerOf(-520220973, 520221204), // 57
        containerOf(-1139173515, 1139173735), // 58
        containerOf(-229819654, 229819706), // 59
        containerOf(654102714, -654102479), // 60
        containerOf(-2034218481, 2034218702), // 61
        containerOf(-88038407, 88038550), // 62
        containerOf(-341748241, 341748542), // 63
        containerOf(-273900594, 273900663), // 64
        containerOf(1190738263, -1190738089), // 65
        containerOf(776178188, -776178172), // 66
        containerOf(1444299746, -1444299499), // 67
        containerOf(1977576370, -1977576074), // 68
        containerOf(1214964338, -1214964162), // 69
        containerOf(-109643437, 109643576), // 70
        containerOf(-1259515539, 1259515588), // 71
        ContainerFactory.slotS(), // 72
        containerOf(-1022259385, 1022259398), // 73
        containerOf(1782514984, -1782514873), // 74
        containerOf(25733392, -25733346), // 75
        containerOf(663168669, -663168355), // 76
        containerOf(-305216656, 305216689), // 77
        containerOf(-1033231503, 1033231691), // 78
        containerOf(1672930644, -1672930636), // 79
        containerOf(-1845601096, 1845601440), // 80
        containerOf(-2081880195, 2081880214), // 81
        containerOf(-625532248, 625532531), // 82
        containerOf(1742515969, -1742515658), // 83
        containerOf(1925036001, -1925035944), // 84
        containerOf(221036756, -221036479), // 85
        containerOf(-2117994640, 2117994762), // 86
        containerOf(840561972, -840561876), // 87
        containerOf(1852873872, -1852873790), // 88
        containerOf(1896658210, -1896658074), // 89
        containerOf(913646766, -913646552), // 90
        containerOf(1304018699, -1304018447), // 91
        containerOf(2078985088, -2078985001), // 92
        containerOf(173969668, -173969500), // 93
        ContainerFactory.slotC(), // 94
        containerOf(1350506937, -1350506930), // 95
        containerOf(1445787418, -1445787089), // 96
        ContainerFactory.slotD(), // 97
        containerOf(758724349, -758724140), // 98
        containerOf(-1496900452, 1496900491), // 99
        containerOf(-746900280, 746900371), // 100
        containerOf(1369423770, -1369423472), // 101
        containerOf(1456530025, -1456529861), // 102
        containerOf(-1075088189, 1075088362), // 103
        containerOf(2138700119, -2138699798), // 104
        ContainerFactory.slotE(), // 105
        containerOf(1492596839, -1492596683), // 106
        containerOf(-1867163100, 1867163105), // 107
        containerOf(745775777, -745775443), // 108
        containerOf(752436939, -752436653), // 109
        containerOf(652094072, -652094037), // 110
        containerOf(-1085130460, 1085130779), // 111
        containerOf(-1088267255, 1088267564), // 112
        containerOf(2116904499, -2116904431), // 113
        containerOf(-1544808512, 1544808703), // 114
        containerOf(-619073119, 619073456), // 115
        containerOf(1226402541, -1226402277), // 116
        containerOf(12297057, -12297006), // 117
        containerOf(1665514884, -1665514536), // 118
        containerOf(1364671597, -1364671343), // 119
        containerOf(-1244258346, 1244258542), // 120
        containerOf(-292503233, 292503408), // 121
        containerOf(-166124761, 166124924), // 122
        containerOf(-1875840172, 1875840251), // 123
        containerOf(-1847494070, 1847494095), // 124
        containerOf(-61345147, 61345423), // 125
        ContainerFactory.slotF(), // 126
        containerOf(819540466, -819540352), // 127
        containerOf(1030739165, -1030739062), // 128
        containerOf(924381080, -924380777), // 129
        containerOf(-2106082167, 2106082322), // 130
        containerOf(42394546, -42394266), // 131
        containerOf(-55844261, 55844478), // 132
        containerOf(1351002024, -1351001912), // 133
        containerOf(-2035176993, 2035177027), // 134
        containerOf(-1882491321, 1882491418), // 135
        containerOf(-1131920399, 1131920692), // 136
        containerOf(1689679809, -1689679788), // 137
        containerOf(70820728, -70820397), // 138
        containerOf(162948429, -162948141), // 139
        containerOf(1049831292, -1049831214), // 140
        containerOf(-2015466325, 2015466620), // 141
        containerOf(1327615652, -1327615649), // 142
        containerOf(-1486925381, 1486925587), // 143
        containerOf(2038444163, -2038443845) // 144
    )

    /**
     * Holds 90 entries. ContainerFactory accessors sit at positions 0, 15, 19, 23, 57 and 84, and
     * slotA opens the list. Many pairs repeat listY's entries at shifted positions; for example,
     * (515351821, -515351807) is index 5 here and index 10 in listY.
     */
    private val listCompound: List<ScrollContainer> = listOf(
        ContainerFactory.slotA(), // 0
        containerOf(-277852138, 277852278), // 1
        containerOf(-1682963128, 1682963325), // 2
        containerOf(-924164799, 924164835), // 3
        containerOf(2009038401, -2009038234), // 4
        containerOf(515351821, -515351807), // 5
        containerOf(-1230585466, 1230585788), // 6
        containerOf(734447884, -734447680), // 7
        containerOf(-1847912582, 1847912820), // 8
        containerOf(908819416, -908819066), // 9
        containerOf(-379289945, 379290005), // 10
        containerOf(1915925688, -1915925343), // 11
        containerOf(-716248608, 716248710), // 12
        containerOf(917924569, -917924437), // 13
        containerOf(1196236112, -1196235837), // 14
        ContainerFactory.slotG(), // 15
        containerOf(318068226, -318067896), // 16
        containerOf(776178188, -776178172), // 17
        containerOf(1444299746, -1444299499), // 18
        ContainerFactory.slotB(), // 19
        containerOf(1172434162, -1172433922), // 20
        containerOf(-1615469829, 1615469915), // 21
        containerOf(-1881299408, 1881299423), // 22
        ContainerFactory.sharedContainer(), // 23
        containerOf(-1866122741, 1866123013), // 24
        containerOf(619510704, -619510353), // 25
        containerOf(549842074, -549841748), // 26
        containerOf(359182370, -359182247), // 27
        containerOf(1444912441, -1444912168), // 28
        containerOf(200807115, -200806937), // 29
        containerOf(-614596657, 614596837), // 30
        containerOf(-1441880656, 1441880861), // 31
        containerOf(1824435141, -1824434907), // 32
        containerOf(1626861642, -1626861565), // 33
        containerOf(-251245389, 251245510), // 34
        containerOf(-1399483225, 1399483471), // 35
        containerOf(1795496776, -1795496733), // 36
        containerOf(-1941782806, 1941783093), // 37
        containerOf(1141641663, -1141641348), // 38
        containerOf(-1847738183, 1847738268), // 39
        containerOf(1375405196, -1375405156), // 40
        containerOf(-33972669, 33972784), // 41
        containerOf(1723680831, -1723680690), // 42
        containerOf(-1924426624, 1924426856), // 43
        containerOf(413161611, -413161539), // 44
        containerOf(-104173066, 104173310), // 45
        containerOf(2127479393, -2127479345), // 46
        containerOf(330540592, -330540444), // 47
        containerOf(-1139173515, 1139173735), // 48
        containerOf(-229819654, 229819706), // 49
        containerOf(-2034218481, 2034218702), // 50
        containerOf(-341748241, 341748542), // 51
        containerOf(-273900594, 273900663), // 52
        containerOf(-306291792, 306291845), // 53
        containerOf(1190738263, -1190738089), // 54
        containerOf(553500721, -553500417), // 55
        containerOf(-1901295503, 1901295703), // 56
        ContainerFactory.slotT(), // 57
        containerOf(-1459085147, 1459085285), // 58
        containerOf(-1196785725, 1196785973), // 59
        containerOf(-2137837202, 2137837291), // 60
        containerOf(-1067289648, 1067289856), // 61
        containerOf(1282215616, -1282215365), // 62
        containerOf(596760905, -596760830), // 63
        containerOf(1306316004, -1306315994), // 64
        containerOf(1807279742, -1807279637), // 65
        containerOf(-1683038100, 1683038384), // 66
        containerOf(1117004677, -1117004577), // 67
        containerOf(1195644536, -1195644430), // 68
        containerOf(1759945081, -1759944944), // 69
        containerOf(-2146236605, 2146236666), // 70
        containerOf(1067661766, -1067661739), // 71
        containerOf(-1167079093, 1167079240), // 72
        containerOf(-1435187124, 1435187391), // 73
        containerOf(846983254, -846982949), // 74
        containerOf(-858559984, 858560281), // 75
        containerOf(439970809, -439970627), // 76
        containerOf(-1793593273, 1793593403), // 77
        containerOf(808525482, -808525166), // 78
        containerOf(353153865, -353153712), // 79
        containerOf(-221466551, 221466709), // 80
        containerOf(-621554379, 621554702), // 81
        containerOf(-279679544, 279679844), // 82
        containerOf(1501313410, -1501313216), // 83
        ContainerFactory.slotI(), // 84
        containerOf(2086927731, -2086927589), // 85
        containerOf(1250168842, -1250168707), // 86
        containerOf(1544635899, -1544635835), // 87
        containerOf(-1578251691, 1578251841), // 88
        containerOf(369458753, -369458420) // 89
    )

    /**
     * Holds 134 entries. ContainerFactory accessors sit at positions 4, 7, 37, 42 and 126. The
     * first thirteen entries, indices 0 through 12, match listDrag's in the same order, including
     * slotA at 4 and extendedContainer at 7.
     */
    private val listFocus: List<ScrollContainer> = listOf(
        containerOf(-2083819014, 2083819274), // 0
        containerOf(-1011895312, 1011895321), // 1
        containerOf(-295274971, 295275047), // 2
        containerOf(950735253, -950735126), // 3
        ContainerFactory.slotA(), // 4
        containerOf(356271474, -356271193), // 5
        containerOf(-277852138, 277852278), // 6
        ContainerFactory.extendedContainer(), // 7
        containerOf(-1682963128, 1682963325), // 8
        containerOf(-723855524, 723855815), // 9
        containerOf(1141559325, -1141559237), // 10
        containerOf(-955806436, 955806534), // 11
        containerOf(1772435218, -1772435124), // 12
        containerOf(-924164799, 924164835), // 13
        containerOf(515351821, -515351807), // 14
        containerOf(-1230585466, 1230585788), // 15
        containerOf(734447884, -734447680), // 16
        containerOf(-1847912582, 1847912820), // 17
        containerOf(908819416, -908819066), // 18
        containerOf(-379289945, 379290005), // 19
        containerOf(1915925688, -1915925343), // 20
        containerOf(-716248608, 716248710), // 21
        containerOf(1048689869, -1048689552), // 22
        containerOf(-382560706, 382560813), // 23
        containerOf(-1309982332, 1309982440), // 24
        containerOf(917924569, -917924437), // 25
        containerOf(1196236112, -1196235837), // 26
        containerOf(1940310376, -1940310030), // 27
        containerOf(86742833, -86742816), // 28
        containerOf(-1826411482, 1826411725), // 29
        containerOf(318068226, -318067896), // 30
        containerOf(1605148372, -1605148218), // 31
        containerOf(-1277605025, 1277605284), // 32
        containerOf(776178188, -776178172), // 33
        containerOf(1444299746, -1444299499), // 34
        containerOf(-1066275604, 1066275626), // 35
        containerOf(-1174076765, 1174076766), // 36
        ContainerFactory.slotB(), // 37
        containerOf(1172434162, -1172433922), // 38
        containerOf(-1615469829, 1615469915), // 39
        containerOf(-1881299408, 1881299423), // 40
        containerOf(-904606826, 904607146), // 41
        ContainerFactory.sharedContainer(), // 42
        containerOf(-504964331, 504964655), // 43
        containerOf(-1643683585, 1643683648), // 44
        containerOf(-2080600298, 2080600490), // 45
        containerOf(-1866122741, 1866123013), // 46
        containerOf(195508491, -195508372), // 47
        containerOf(619510704, -619510353), // 48
        containerOf(-820476330, 820476545), // 49
        containerOf(1644853224, -1644853204), // 50
        containerOf(97529545, -97529238), // 51
        containerOf(549842074, -549841748), // 52
        containerOf(-760802716, 760802844), // 53
        containerOf(359182370, -359182247), // 54
        containerOf(-1462234220, 1462234446), // 55
        containerOf(1444912441, -1444912168), // 56
        containerOf(-1035682771, 1035682891), // 57
        containerOf(1983406315, -1983406097), // 58
        containerOf(-1626831878, 1626831945), // 59
        containerOf(200807115, -200806937), // 60
        containerOf(-614596657, 614596837), // 61
        containerOf(-1441880656, 1441880861), // 62
        containerOf(1824435141, -1824434907), // 63
        containerOf(1034614984, -1034614947), // 64
        containerOf(-1545437667, 1545437722), // 65
        containerOf(-1832687045, 1832687057), // 66
        containerOf(-1374213876, 1374213894), // 67
        containerOf(1607602463, -1607602437), // 68
        containerOf(1626861642, -1626861565), // 69
        containerOf(-251245389, 251245510), // 70
        containerOf(-1399483225, 1399483471), // 71
        containerOf(1795496776, -1795496733), // 72
        containerOf(-1941782806, 1941783093), // 73
        containerOf(1141641663, -1141641348), // 74
        containerOf(-1847738183, 1847738268), // 75
        containerOf(-1873054784, 1873055047), // 76
        containerOf(-1176179343, 1176179681), // 77
        containerOf(-1845400423, 1845400575), // 78
        containerOf(1375405196, -1375405156), // 79
        containerOf(-33972669, 33972784), // 80
        containerOf(-1929043436, 1929043659), // 81
        containerOf(-973064348, 973064656), // 82
        containerOf(-274119177, 274119224), // 83
        containerOf(319128643, -319128643), // 84
        containerOf(-635964588, 635964642), // 85
        containerOf(-1243332556, 1243332898), // 86
        containerOf(1723680831, -1723680690), // 87
        containerOf(-1924426624, 1924426856), // 88
        containerOf(413161611, -413161539), // 89
        containerOf(-1410581061, 1410581151), // 90
        containerOf(-1992582791, 1992582883), // 91
        containerOf(-104173066, 104173310), // 92
        containerOf(2127479393, -2127479345), // 93
        containerOf(-1329911471, 1329911724), // 94
        containerOf(-203827731, 203827960), // 95
        containerOf(-1881882504, 1881882737), // 96
        containerOf(330540592, -330540444), // 97
        containerOf(219657731, -219657690), // 98
        containerOf(-520220973, 520221204), // 99
        containerOf(-1139173515, 1139173735), // 100
        containerOf(-1397154295, 1397154545), // 101
        containerOf(-963513779, 963513878), // 102
        containerOf(-229819654, 229819706), // 103
        containerOf(654102714, -654102479), // 104
        containerOf(-2034218481, 2034218702), // 105
        containerOf(-387094842, 387094975), // 106
        containerOf(-292201278, 292201443), // 107
        containerOf(1755467053, -1755466718), // 108
        containerOf(-1915749154, 1915749280), // 109
        containerOf(-848112345, 848112561), // 110
        containerOf(-88038407, 88038550), // 111
        containerOf(-341748241, 341748542), // 112
        containerOf(-273900594, 273900663), // 113
        containerOf(-2071747516, 2071747787), // 114
        containerOf(1190738263, -1190738089), // 115
        containerOf(-1609906460, 1609906800), // 116
        containerOf(1377461080, -1377461052), // 117
        containerOf(-2005669070, 2005669188), // 118
        containerOf(822963209, -822963063), // 119
        containerOf(210975473, -210975137), // 120
        containerOf(1653360470, -1653360272), // 121
        containerOf(494894203, -494893996), // 122
        containerOf(1955795375, -1955795048), // 123
        containerOf(-296537145, 296537201), // 124
        containerOf(-1740655910, 1740655948), // 125
        ContainerFactory.focusTailContainer(), // 126
        containerOf(1749569273, -1749569163), // 127
        containerOf(-267146215, 267146417), // 128
        containerOf(140110266, -140110117), // 129
        containerOf(-1974309150, 1974309331), // 130
        containerOf(1910536220, -1910535984), // 131
        containerOf(866559593, -866559356), // 132
        containerOf(-1750280763, 1750280856) // 133
    )

    /**
     * Holds 69 entries. ContainerFactory accessors appear only at positions 0, 20 and 23.
     */
    private val listX: List<ScrollContainer> = listOf(
        ContainerFactory.slotA(), // 0
        containerOf(-277852138, 277852278), // 1
        containerOf(-1682963128, 1682963325), // 2
        containerOf(1772435218, -1772435124), // 3
        containerOf(-924164799, 924164835), // 4
        containerOf(2009038401, -2009038234), // 5
        containerOf(515351821, -515351807), // 6
        containerOf(-1230585466, 1230585788), // 7
        containerOf(734447884, -734447680), // 8
        containerOf(-1847912582, 1847912820), // 9
        containerOf(908819416, -908819066), // 10
        containerOf(-379289945, 379290005), // 11
        containerOf(1915925688, -1915925343), // 12
        containerOf(-716248608, 716248710), // 13
        containerOf(-1309982332, 1309982440), // 14
        containerOf(917924569, -917924437), // 15
        containerOf(1196236112, -1196235837), // 16
        containerOf(1940310376, -1940310030), // 17
        containerOf(86742833, -86742816), // 18
        containerOf(-1066275604, 1066275626), // 19
        ContainerFactory.slotB(), // 20
        containerOf(-1615469829, 1615469915), // 21
        containerOf(-1881299408, 1881299423), // 22
        ContainerFactory.sharedContainer(), // 23
        containerOf(-1866122741, 1866123013), // 24
        containerOf(195508491, -195508372), // 25
        containerOf(619510704, -619510353), // 26
        containerOf(-1462234220, 1462234446), // 27
        containerOf(200807115, -200806937), // 28
        containerOf(-1441880656, 1441880861), // 29
        containerOf(1824435141, -1824434907), // 30
        containerOf(1795496776, -1795496733), // 31
        containerOf(-1176179343, 1176179681), // 32
        containerOf(1375405196, -1375405156), // 33
        containerOf(-973064348, 973064656), // 34
        containerOf(-274119177, 274119224), // 35
        containerOf(-635964588, 635964642), // 36
        containerOf(-1992582791, 1992582883), // 37
        containerOf(-104173066, 104173310), // 38
        containerOf(2127479393, -2127479345), // 39
        containerOf(-1881882504, 1881882737), // 40
        containerOf(330540592, -330540444), // 41
        containerOf(-1139173515, 1139173735), // 42
        containerOf(-229819654, 229819706), // 43
        containerOf(-2034218481, 2034218702), // 44
        containerOf(-848112345, 848112561), // 45
        containerOf(-341748241, 341748542), // 46
        containerOf(-273900594, 273900663), // 47
        containerOf(-306291792, 306291845), // 48
        containerOf(1190738263, -1190738089), // 49
        containerOf(-1531919421, 1531919620), // 50
        containerOf(-792338068, 792338393), // 51
        containerOf(-784279427, 784279457), // 52
        containerOf(-1892746525, 1892746529), // 53
        containerOf(-51384539, 51384716), // 54
        containerOf(73323312, -73323000), // 55
        containerOf(1636735631, -1636735279), // 56
        containerOf(940720576, -940720390), // 57
        containerOf(-751731145, 751731246), // 58
        containerOf(-305147395, 305147397), // 59
        containerOf(-2135205940, 2135206091), // 60
        containerOf(-366360133, 366360318), // 61
        containerOf(-596489634, 596489940), // 62
        containerOf(-1869319501, 1869319660), // 63
        containerOf(-394443265, 394443460), // 64
        containerOf(-2115620574, 2115620603), // 65
        containerOf(-2136426533, 2136426717), // 66
        containerOf(-153211180, 153211251), // 67
        containerOf(-308378279, 308378408) // 68
    )

    /**
     * Holds 126 entries, with ContainerFactory accessors at 1, 20, 25, 28, 79, 93, 96, 97 and 120.
     * Positions 96 and 97 are adjacent accessor entries, slotO and slotP.
     */
    private val listNavBar: List<ScrollContainer> = listOf(
        containerOf(-295274971, 295275047), // 0
        ContainerFactory.slotA(), // 1
        containerOf(-277852138, 277852278), // 2
        containerOf(-1682963128, 1682963325), // 3
        containerOf(-723855524, 723855815), // 4
        containerOf(1772435218, -1772435124), // 5
        containerOf(-924164799, 924164835), // 6
        containerOf(2009038401, -2009038234), // 7
        containerOf(515351821, -515351807), // 8
        containerOf(734447884, -734447680), // 9
        containerOf(-1847912582, 1847912820), // 10
        containerOf(908819416, -908819066), // 11
        containerOf(-379289945, 379290005), // 12
        containerOf(1915925688, -1915925343), // 13
        containerOf(-716248608, 716248710), // 14
        containerOf(-1309982332, 1309982440), // 15
        containerOf(917924569, -917924437), // 16
        containerOf(1196236112, -1196235837), // 17
        containerOf(1940310376, -1940310030), // 18
        containerOf(86742833, -86742816), // 19
        ContainerFactory.slotG(), // 20
        containerOf(1605148372, -1605148218), // 21
        containerOf(-1277605025, 1277605284), // 22
        containerOf(-1066275604, 1066275626), // 23
        containerOf(-1174076765, 1174076766), // 24
        ContainerFactory.slotB(), // 25
        containerOf(-1615469829, 1615469915), // 26
        containerOf(-1881299408, 1881299423), // 27
        ContainerFactory.sharedContainer(), // 28
        containerOf(-1866122741, 1866123013), // 29
        containerOf(195508491, -195508372), // 30
        containerOf(619510704, -619510353), // 31
        containerOf(-2138211136, 2138211449), // 32
        containerOf(549842074, -549841748), // 33
        containerOf(-760802716, 760802844), // 34
        containerOf(359182370, -359182247), // 35
        containerOf(-1035682771, 1035682891), // 36
        containerOf(1983406315, -1983406097), // 37
        containerOf(-1626831878, 1626831945), // 38
        containerOf(200807115, -200806937), // 39
        containerOf(-614596657, 614596837), // 40
        containerOf(-1441880656, 1441880861), // 41
        containerOf(1824435141, -1824434907), // 42
        containerOf(-1313384661, 1313384926), // 43
        containerOf(-1832687045, 1832687057), // 44
        containerOf(-1374213876, 1374213894), // 45
        containerOf(1607602463, -1607602437), // 46
        containerOf(1626861642, -1626861565), // 47
        containerOf(-251245389, 251245510), // 48
        containerOf(-1399483225, 1399483471), // 49
        containerOf(1795496776, -1795496733), // 50
        containerOf(-1941782806, 1941783093), // 51
        containerOf(1141641663, -1141641348), // 52
        containerOf(-1847738183, 1847738268), // 53
        containerOf(-1176179343, 1176179681), // 54
        containerOf(1375405196, -1375405156), // 55
        containerOf(-973064348, 973064656), // 56
        containerOf(-274119177, 274119224), // 57
        containerOf(319128643, -319128643), // 58
        containerOf(-635964588, 635964642), // 59
        containerOf(1723680831, -1723680690), // 60
        containerOf(-1410581061, 1410581151), // 61
        containerOf(-1992582791, 1992582883), // 62
        containerOf(-104173066, 104173310), // 63
        containerOf(2127479393, -2127479345), // 64
        containerOf(-1329911471, 1329911724), // 65
        containerOf(-1881882504, 1881882737), // 66
        containerOf(330540592, -330540444), // 67
        containerOf(-1139173515, 1139173735), // 68
        containerOf(-229819654, 229819706), // 69
        containerOf(-2034218481, 2034218702), // 70
        containerOf(-88038407, 88038550), // 71
        containerOf(-341748241, 341748542), // 72
        containerOf(-273900594, 273900663), // 73
        containerOf(1427001646, -1427001318), // 74
        containerOf(-1769797406, 1769797489), // 75
        containerOf(-1984063195, 1984063320), // 76
        containerOf(1271290638, -1271290481), // 77
        containerOf(-1059108929, 1059109140), // 78
        ContainerFactory.slotM(), // 79
        containerOf(1262507084, -1262506774), // 80
        containerOf(1136463848, -1136463786), // 81
        containerOf(-501453377, 501453633), // 82
        containerOf(1705495175, -1705495004), // 83
        containerOf(-1206742766, 1206742816), // 84
        containerOf(1719727636, -1719727571), // 85
        containerOf(-740012946, 740013063), // 86
        containerOf(402435984, -402435918), // 87
        containerOf(2078430413, -2078430121), // 88
        containerOf(1292625215, -1292624872), // 89
        containerOf(-1479503481, 1479503700), // 90
        containerOf(1228543209, -1228543037), // 91
        containerOf(-1283128771, 1283128829), // 92
        ContainerFactory.slotN(), // 93
        containerOf(942048662, -942048372), // 94
        containerOf(-806370824, 806371113), // 95
        ContainerFactory.slotO(), // 96
        ContainerFactory.slotP(), // 97
        containerOf(-1745213938, 1745214012), // 98
        containerOf(1423687160, -1423686899), // 99
        containerOf(1007794666, -1007794392), // 100
        containerOf(-309328752, 309328939), // 101
        containerOf(-1458266090, 1458266329), // 102
        containerOf(1436310915, -1436310883), // 103
        containerOf(-286749849, 286750104), // 104
        containerOf(-360002459, 360002721), // 105
        containerOf(-1862185831, 1862186130), // 106
        containerOf(-1158222846, 1158223006), // 107
        containerOf(1642075723, -1642075445), // 108
        containerOf(832818043, -832817749), // 109
        containerOf(271903476, -271903465), // 110
        containerOf(-1485805575, 1485805845), // 111
        containerOf(625543005, -625542775), // 112
        containerOf(-658423031, 658423372), // 113
        containerOf(-1615329025, 1615329249), // 114
        containerOf(-528742611, 528742617), // 115
        containerOf(-2119840959, 2119841204), // 116
        containerOf(1475238253, -1475238209), // 117
        containerOf(-569074866, 569074889), // 118
        containerOf(-402853708, 402853977), // 119
        ContainerFactory.slotK(), // 120
        containerOf(-1399117060, 1399117222), // 121
        containerOf(558007183, -558006901), // 122
        containerOf(646760929, -646760848), // 123
        containerOf(-745188163, 745188465), // 124
        containerOf(-27164250, 27164453) // 125
    )

    /**
     * Holds 127 entries and ends with dragTailContainer at index 126. Other accessors sit at 4, 7,
     * 26 and 35. Unlike listY, listCompound, listFocus, listX, listNavBar and listLayout, it has
     * no slotB entry.
     */
    private val listDrag: List<ScrollContainer> = listOf(
        containerOf(-2083819014, 2083819274), // 0
        containerOf(-1011895312, 1011895321), // 1
        containerOf(-295274971, 295275047), // 2
        containerOf(950735253, -950735126), // 3
        ContainerFactory.slotA(), // 4
        containerOf(356271474, -356271193), // 5
        containerOf(-277852138, 277852278), // 6
        ContainerFactory.extendedContainer(), // 7
        containerOf(-1682963128, 1682963325), // 8
        containerOf(-723855524, 723855815), // 9
        containerOf(1141559325, -1141559237), // 10
        containerOf(-955806436, 955806534), // 11
        containerOf(1772435218, -1772435124), // 12
        containerOf(2009038401, -2009038234), // 13
        containerOf(515351821, -515351807), // 14
        containerOf(-1230585466, 1230585788), // 15
        containerOf(734447884, -734447680), // 16
        containerOf(-1847912582, 1847912820), // 17
        containerOf(908819416, -908819066), // 18
        containerOf(-716248608, 716248710), // 19
        containerOf(1048689869, -1048689552), // 20
        containerOf(-382560706, 382560813), // 21
        containerOf(-1309982332, 1309982440), // 22
        containerOf(917924569, -917924437), // 23
        containerOf(86742833, -86742816), // 24
        containerOf(-1826411482, 1826411725), // 25
        ContainerFactory.slotG(), // 26
        containerOf(318068226, -318067896), // 27
        containerOf(776178188, -776178172), // 28
        containerOf(1444299746, -1444299499), // 29
        containerOf(-1174076765, 1174076766), // 30
        containerOf(1172434162, -1172433922), // 31
        containerOf(-1615469829, 1615469915), // 32
        containerOf(-1881299408, 1881299423), // 33
        containerOf(-904606826, 904607146), // 34
        ContainerFactory.sharedContainer(), // 35
        containerOf(-504964331, 504964655), // 36
        containerOf(-1643683585, 1643683648), // 37
        containerOf(-1866122741, 1866123013), // 38
        containerOf(195508491, -195508372), // 39
        containerOf(619510704, -619510353), // 40
        containerOf(-2138211136, 2138211449), // 41
        containerOf(-1462234220, 1462234446), // 42
        containerOf(1444912441, -1444912168), // 43
        containerOf(200807115, -200806937), // 44
        containerOf(-614596657, 614596837), // 45
        containerOf(-1441880656, 1441880861), // 46
        containerOf(1824435141, -1824434907), // 47
        containerOf(-600280350, 600280511), // 48
        containerOf(711170779, -711170590), // 49
        containerOf(1034614984, -1034614947), // 50
        containerOf(-1545437667, 1545437722), // 51
        containerOf(1607602463, -1607602437), // 52
        containerOf(1626861642, -1626861565), // 53
        containerOf(-251245389, 251245510), // 54
        containerOf(-1399483225, 1399483471), // 55
        containerOf(-181996201, 181996281), // 56
        containerOf(1795496776, -1795496733), // 57
        containerOf(-1941782806, 1941783093), // 58
        containerOf(1141641663, -1141641348), // 59
        containerOf(-1847738183, 1847738268), // 60
        containerOf(-1873054784, 1873055047), // 61
        containerOf(-1176179343, 1176179681), // 62
        containerOf(-1845400423, 1845400575), // 63
        containerOf(1375405196, -1375405156), // 64
        containerOf(-33972669, 33972784), // 65
        containerOf(-1929043436, 1929043659), // 66
        containerOf(-973064348, 973064656), // 67
        containerOf(-274119177, 274119224), // 68
        containerOf(319128643, -319128643), // 69
        containerOf(-635964588, 635964642), // 70
        containerOf(1723680831, -1723680690), // 71
        containerOf(-1924426624, 1924426856), // 72
        containerOf(-1410581061, 1410581151), // 73
        containerOf(-1992582791, 1992582883), // 74
        containerOf(-104173066, 104173310), // 75
        containerOf(2127479393, -2127479345), // 76
        containerOf(-1329911471, 1329911724), // 77
        containerOf(-203827731, 203827960), // 78
        containerOf(-1881882504, 1881882737), // 79
        containerOf(330540592, -330540444), // 80
        containerOf(219657731, -219657690), // 81
        containerOf(-520220973, 520221204), // 82
        containerOf(-1397154295, 1397154545), // 83
        containerOf(-963513779, 963513878), // 84
        containerOf(-229819654, 229819706), // 85
        containerOf(654102714, -654102479), // 86
        containerOf(-2034218481, 2034218702), // 87
        containerOf(-387094842, 387094975), // 88
        containerOf(-292201278, 292201443), // 89
        containerOf(1755467053, -1755466718), // 90
        containerOf(-1915749154, 1915749280), // 91
        containerOf(-848112345, 848112561), // 92
        containerOf(-88038407, 88038550), // 93
        containerOf(-341748241, 341748542), // 94
        containerOf(-273900594, 273900663), // 95
        containerOf(-2071747516, 2071747787), // 96
        containerOf(-1714713437, 1714713627), // 97
        containerOf(1831469094, -1831468867), // 98
        containerOf(-1620449147, 1620449278), // 99
        containerOf(-376254426, 376254592), // 100
        containerOf(1765477443, -1765477186), // 101
        containerOf(1236954945, -1236954766), // 102
        containerOf(-1679219967, 1679220299), // 103
        containerOf(-1139791403, 1139791625), // 104
        containerOf(-528631543, 528631638), // 105
        containerOf(743881673, -743881463), // 106
        containerOf(570045159, -570045043), // 107
        containerOf(-683027514, 683027793), // 108
        containerOf(1642559786, -1642559544), // 109
        containerOf(1813203636, -1813203351), // 110
        containerOf(-1436388280, 1436388311), // 111
        containerOf(-710542907, 710542931), // 112
        containerOf(734597344, -734596995), // 113
        containerOf(856066768, -856066519), // 114
        containerOf(-881315304, 881315487), // 115
        containerOf(-1184844456, 1184844540), // 116
        containerOf(1043768604, -1043768435), // 117
        containerOf(550563235, -550562994), // 118
        containerOf(1665047768, -1665047623), // 119
        containerOf(-1962154182, 1962154529), // 120
        containerOf(1430999314, -1430999089), // 121
        containerOf(388829716, -388829612), // 122
        containerOf(-1428341924, 1428342125), // 123
        containerOf(-364143611, 364143684), // 124
        containerOf(-1470785316, 1470785486), // 125
        ContainerFactory.dragTailContainer() // 126
    )

    /**
     * Holds 89 entries. ContainerFactory accessors sit at 7, 10, 30, 35, 39 and 87. Its first
     * three pairs appear in listY at indices 13, 14 and 9.
     */
    private val listLayout: List<ScrollContainer> = listOf(
        containerOf(-379289945, 379290005), // 0
        containerOf(1915925688, -1915925343), // 1
        containerOf(-924164799, 924164835), // 2
        containerOf(-2083819014, 2083819274), // 3
        containerOf(-1011895312, 1011895321), // 4
        containerOf(-295274971, 295275047), // 5
        containerOf(950735253, -950735126), // 6
        ContainerFactory.slotA(), // 7
        containerOf(356271474, -356271193), // 8
        containerOf(-277852138, 277852278), // 9
        ContainerFactory.extendedContainer(), // 10
        containerOf(-1682963128, 1682963325), // 11
        containerOf(-723855524, 723855815), // 12
        containerOf(1141559325, -1141559237), // 13
        containerOf(-955806436, 955806534), // 14
        containerOf(1772435218, -1772435124), // 15
        containerOf(2009038401, -2009038234), // 16
        containerOf(515351821, -515351807), // 17
        containerOf(-1230585466, 1230585788), // 18
        containerOf(734447884, -734447680), // 19
        containerOf(-1847912582, 1847912820), // 20
        containerOf(908819416, -908819066), // 21
        containerOf(1048689869, -1048689552), // 22
        containerOf(-382560706, 382560813), // 23
        containerOf(-1309982332, 1309982440), // 24
        containerOf(917924569, -917924437), // 25
        containerOf(86742833, -86742816), // 26
        containerOf(1196236112, -1196235837), // 27
        containerOf(1940310376, -1940310030), // 28
        containerOf(-1826411482, 1826411725), // 29
        ContainerFactory.slotG(), // 30
        containerOf(318068226, -318067896), // 31
        containerOf(776178188, -776178172), // 32
        containerOf(-1174076765, 1174076766), // 33
        containerOf(1605148372, -1605148218), // 34
        ContainerFactory.slotB(), // 35
        containerOf(-1615469829, 1615469915), // 36
        containerOf(-1881299408, 1881299423), // 37
        containerOf(-904606826, 904607146), // 38
        ContainerFactory.sharedContainer(), // 39
        containerOf(-504964331, 504964655), // 40
        containerOf(-1643683585, 1643683648), // 41
        containerOf(-1866122741, 1866123013), // 42
        containerOf(619510704, -619510353), // 43
        containerOf(-2138211136, 2138211449), // 44
        containerOf(-1462234220, 1462234446), // 45
        containerOf(1444912441, -1444912168), // 46
        containerOf(-1035682771, 1035682891), // 47
        containerOf(1983406315, -1983406097), // 48
        containerOf(-1626831878, 1626831945), // 49
        containerOf(-1313384661, 1313384926), // 50
        containerOf(-1832687045, 1832687057), // 51
        containerOf(-1374213876, 1374213894), // 52
        containerOf(1824435141, -1824434907), // 53
        containerOf(549842074, -549841748), // 54
        containerOf(-760802716, 760802844), // 55
        containerOf(359182370, -359182247), // 56
        containerOf(-1176179343, 1176179681), // 57
        containerOf(-1845400423, 1845400575), // 58
        containerOf(1375405196, -1375405156), // 59
        containerOf(-973064348, 973064656), // 60
        containerOf(-274119177, 274119224), // 61
        containerOf(319128643, -319128643), // 62
        containerOf(-635964588, 635964642), // 63
        containerOf(1723680831, -1723680690), // 64
        containerOf(-1924426624, 1924426856), // 65
        containerOf(-1992582791, 1992582883), // 66
        containerOf(-104173066, 104173310), // 67
        containerOf(2127479393, -2127479345), // 68
        containerOf(-1329911471, 1329911724), // 69
        containerOf(-203827731, 203827960), // 70
        containerOf(-1881882504, 1881882737), // 71
        containerOf(-1410581061, 1410581151), // 72
        containerOf(330540592, -330540444), // 73
        containerOf(-1139173515, 1139173735), // 74
        containerOf(-229819654, 229819706), // 75
        containerOf(-2034218481, 2034218702), // 76
        containerOf(-341748241, 341748542), // 77
        containerOf(-273900594, 273900663), // 78
        containerOf(-2071747516, 2071747787), // 79
        containerOf(-306291792, 306291845), // 80
        containerOf(1190738263, -1190738089), // 81
        containerOf(657549668, -657549455), // 82
        containerOf(1199360699, -1199360657), // 83
        containerOf(-969762139, 969762407), // 84
        containerOf(1978997198, -1978997074), // 85
        containerOf(1250097533, -1250097321), // 86
        ContainerFactory.slotR(), // 87
        containerOf(976756082, -976755743) // 88
    )

    /**
     * Holds only three entries, and every one of its pairs also appears in larger lists. For
     * example, (515351821, -515351807) is index 10 of listY and index 8 of listX.
     */
    private val listNavClick: List<ScrollContainer> = listOf(
        containerOf(515351821, -515351807), // 0
        containerOf(-1847912582, 1847912820), // 1
        containerOf(-716248608, 716248710) // 2
    )

    /**
     * Runs after every list above has been built. On both sides the clock value cancels through
     * bitwise identities, leaving two fixed Int results. The traces below show leftValue ending at
     * -1394004004 and rightValue at 1000569083.
     */
    init {
        // Time-based integrity check; throws when the left value exceeds the right one.
        val leftTime = System.currentTimeMillis().toInt()
        // leftMixed on the next line is 0x383493cd xor leftTime, because 0xc7cb6c32 is the
        // complement of 0x383493cd.
        val leftNotTime = leftTime.inv()
        val leftMixed = (0x383493cd and leftNotTime) or (0xc7cb6c32.toInt() and leftTime)
        val leftMasked = 0x383493cd and leftTime
        // (x and y) or (x xor y) equals x or y, so leftUnion is 0x383493cd or leftTime. The and
        // 0.inv() on the next line changes nothing.
        val leftUnion = (leftMixed and leftMasked) or (leftMixed xor leftMasked)
        val leftUnionKept = leftUnion and 0.inv()
        // ((u.inv() or u) and u.inv()) is u.inv(), and the double negation cancels. leftScaled is
        // therefore 420 times the bits set in neither 0x383493cd nor leftTime.
        val leftScaled = -(-(((leftUnion.inv() or leftUnionKept) and leftUnionKept.inv()) * 420))
        // xor plus the doubled and is addition, so leftOffset is leftScaled + 0x6adba394 +
        // 1645458668.
        val leftOffset = (0x6adba394 xor leftScaled) + ((leftScaled and 0x6adba394) shl 1) + 1645458668
        val leftZero = leftTime and 0
        val leftNotKept = leftNotTime and 0.inv()
        // leftZero is 0, so leftMerged reduces to leftNotKept, which is leftTime.inv().
        val leftMerged = (leftZero and leftNotKept) or (leftZero xor leftNotKept)
        val leftMergedMask = leftMerged and 0x383493cd
        val leftMergedXor = (leftMerged or 0x383493cd) and leftMergedMask.inv()
        // Built the same way as leftUnion, leftMergedUnion is leftTime.inv() or 0x383493cd.
        val leftMergedUnion = (leftMergedXor and leftMergedMask) or (leftMergedXor xor leftMergedMask)
        val leftMergedKept = leftMergedUnion and 0.inv()
        // The second factor is all ones, so leftInverted is the complement of leftMergedUnion,
        // that is, leftTime and not 0x383493cd.
        val leftInverted = (leftMergedUnion.inv() or leftMergedKept) and
            ((leftMergedKept and 0.inv()).inv() and (leftMergedKept or -1))
        // 0xcfcb6ff2 is the complement of 0x3034900d, so leftToggled is leftInverted xor
        // 0x3034900d.
        val leftToggled = (leftInverted.inv() and 0x3034900d) or (0xcfcb6ff2.toInt() and leftInverted)
        val leftInvertedMask = leftInverted and 0x3034900d
        // toggled or mask gives leftInverted or 0x3034900d. 0x3034900d lies inside 0x383493cd, and
        // leftInverted has no bits of 0x383493cd, so this or equals leftInverted + 0x3034900d.
        val leftScaledSecond = ((leftInvertedMask and leftToggled) or (leftToggled xor leftInvertedMask)) * 420
        // Adds leftScaledSecond and leftOffset. The time bits outside 0x383493cd show up once in
        // each 420 term, and together the two terms cover exactly not 0x383493cd. The total is 420
        // * (0xc7cb6c32 + 0x3034900d) + 0x6adba394 + 1645458668, which wraps to -1394004004.
        val leftValue = ((leftScaledSecond.inv() and leftOffset) or (leftOffset.inv() and leftScaledSecond)) +
            ((leftScaledSecond and leftOffset) shl 1)
        // A second clock read. The right side never uses leftTime, and its own time terms cancel
        // as well.
        val rightTime = System.currentTimeMillis().toInt()
        // Every term except the middle one is zero or all ones, so rightNotTime is
        // rightTime.inv().
        val rightNotTime = (rightTime and 0) or ((rightTime and 0.inv()).inv() and (rightTime or -1) and 0.inv())
        // (a and b) or (a xor b) is a or b, so rightScaled is 1324 * (rightNotTime or 0x1b08104).
        val rightScaled = -(-(((rightNotTime and 0x1b08104) or (rightNotTime xor 0x1b08104)) * 1324))
        // rightNegated is rightScaled + 1. rightAdjusted two lines down subtracts that 1 again
        // after 0x2e8a27e is added, leaving rightScaled + 0x2e8a27e.
        val rightNegated = -((rightScaled or -1) and (rightScaled and 0.inv()).inv())
        val rightOffset = (0x2e8a27e xor rightNegated) + ((rightNegated and 0x2e8a27e) shl 1)
        val rightAdjusted = rightOffset.inv() + ((rightOffset and 0.inv()) shl 1)
        val rightMask = 0x39b0c316 and rightTime
        // rightUnion is 0x39b0c316 or rightTime. rightUnionInverted below is its complement,
        // through the same all-ones mask pattern used on the left side.
        val rightUnion = ((0x39b0c316 or rightTime) and rightMask.inv()) or rightMask
        val rightUnionKept = rightUnion and 0.inv()
        val rightUnionInverted = (rightUnion.inv() or rightUnionKept) and
            ((rightUnionKept and 0) or (rightUnionKept.inv() and 0.inv()))
        val rightXor = 0x1f2b5e4 xor rightTime
        val rightAnd = rightTime and 0x1f2b5e4
        // rightMerged is 0x1f2b5e4 or rightTime, and rightMergedInverted is its complement.
        val rightMerged = (rightAnd and rightXor) or (rightXor xor rightAnd)
        val rightMergedKept = rightMerged and 0.inv()
        val rightMergedInverted = (rightMerged.inv() or rightMergedKept) and
            ((rightMergedKept and 0) or (rightMergedKept.inv() and 0.inv()))
        val rightCommon = rightUnionInverted and rightMergedInverted
        // rightDiffer is the xor of the two inverted values, so differ or common is their or. That
        // or is rightTime.inv() with the bits shared by 0x39b0c316 and 0x1f2b5e4 cleared, and the
        // shared set is exactly 0x1b08104.
        val rightDiffer = (rightMergedInverted or rightUnionInverted) and rightCommon.inv()
        // This term is -1324 times (rightTime.inv() without the bits of 0x1b08104). rightScaled
        // held 1324 times those same bits plus 1324 * 0x1b08104, so the time-dependent parts
        // cancel in the sum.
        val rightScaledSecond = ((rightDiffer and rightCommon) or (rightDiffer xor rightCommon)) * -1324
        val rightShared = rightAdjusted and rightScaledSecond
        // (x and y) + ((x xor y) or (x and y)) is x + y. rightSum is therefore rightAdjusted +
        // rightScaledSecond, which is 1324 * 0x1b08104 + 0x2e8a27e.
        val rightSum = rightShared + ((rightScaledSecond xor rightAdjusted) or rightShared)
        // xor plus the doubled and is addition, so adding 0x7bdf95cd gives 1000569083 after Int
        // wrap-around.
        val rightValue = (rightSum xor 0x7bdf95cd) + ((0x7bdf95cd and rightSum) shl 1)
        // ((rightValue or -1) shl 1) - rightValue.inv() is rightValue - 1, so the throw needs
        // leftValue >= rightValue. With -1394004004 against 1000569083, whatever the clock reads,
        // the branch is not taken.
        if (leftValue > ((rightValue or -1) shl 1) - rightValue.inv()) {
            throw NullPointerException()
        }
    }
}
