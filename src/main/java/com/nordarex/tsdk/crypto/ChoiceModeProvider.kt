/*
 * Specializes BaseHolder with a fresh ReflectionPropertyHolder and the mode from
 * ModeFactory.choiceMode(), passing the given color straight through.
 */
package com.nordarex.tsdk.crypto

class ChoiceModeProvider(color: DetailColor) : BaseHolder<ReflectionPropertyHolder>(color, ModeFactory.choiceMode(), ReflectionPropertyHolder())
