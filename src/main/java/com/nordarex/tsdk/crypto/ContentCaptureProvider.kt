/*
 * Specializes BaseHolder with a fresh ReflectiveStringDecoder and the mode from
 * ModeFactory.contentCaptureMode(), passing the given color straight through.
 */
package com.nordarex.tsdk.crypto

class ContentCaptureProvider(color: DetailColor) : BaseHolder<ReflectiveStringDecoder>(color, ModeFactory.contentCaptureMode(), ReflectiveStringDecoder())
