package com.nordarex.tsdk.crypto

/** The command an ApduCommand sends: its class and instruction bytes (EMV SELECT, READ RECORD). */
enum class CommandCode(private val cla: Int, private val ins: Int) : LaunchSource {
    LAUNCH(0x00, 0xA4), READ_RECORD(0x00, 0xB2);

    override fun firstTag(): Int = cla
    override fun secondTag(): Int = ins
    override fun defaultFirstParam(): Int = 0
    override fun defaultSecondParam(): Int = 0
}
