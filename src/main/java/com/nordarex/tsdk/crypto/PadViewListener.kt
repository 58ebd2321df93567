/*
 * Runs each pin-pad operation as a task on the executor and returns its Future, so callers never
 * block on the channel. Each task except process first records a fixed code on the worker, then
 * builds a command. It sends the command through the companion's send, waits for the reply and
 * takes the status, result or data from it.
 */
package com.nordarex.tsdk.crypto

import java.util.concurrent.Future

class PadViewListener(
    private val groupExpand: RequestChannel,
    private val executor: TaskExecutor,
    private val worker: EventRecorder
) : PinPadController {

    override fun process(
        source: ByteSource,
        data: ByteArray,
        options: ProcessOptions
    ): Future<ProcessResult> =
        executor.submit {
            // The source is turned into bytes inside the task, so this work runs on the executor
            // thread, not the caller's.
            val totalContent = source.toByteArray()
            val request = ProcessCommand(totalContent, options, data)
            val reply = send<ProcessReply>(groupExpand, request)
            reply.result()
        }

    override fun start(): Future<PadResponse.Status> =
        executor.submit {
            // The code is recorded before sending, so it is recorded even when the send or wait
            // throws.
            worker.record(14)
            val command = StartCommand()
            val reply = send<StartReply>(groupExpand, command)
            reply.status()
        }

    override fun stop(): Future<PadResponse.Status> =
        executor.submit {
            worker.record(15)
            val command = StopCommand()
            send<StopReply>(groupExpand, command).status()
        }

    override fun clear(): Future<PadResponse.Status> =
        executor.submit {
            worker.record(17)
            val command = ClearCommand()
            send<ClearReply>(groupExpand, command).status()
        }

    override fun locate(x: Float, y: Float): Future<PositionResult> =
        executor.submit {
            worker.record(4)
            send<PositionReply>(groupExpand, PositionCommand(x, y)).result()
        }

    override fun read(first: Int, second: Int): Future<ByteArray> =
        executor.submit {
            worker.record(32)
            val command = ReadCommand(first, second)
            send<ReadReply>(groupExpand, command).data()
        }

    override fun configure(
        mode: PadMode,
        layout: PadLayout
    ): Future<Unit> =
        executor.submit<Unit> {
            worker.record(3)
            // The reply is discarded, so the Future completes with Unit once any reply arrives.
            send<Reply>(groupExpand, ConfigureCommand(mode, layout))
        }

    private companion object {
        // Sends the command over the channel and waits for the reply of the expected type.
        @Suppress("UNCHECKED_CAST")
        fun <T : Reply> send(channel: RequestChannel, command: Command): T =
            channel.send(CommandEnvelope(command)).await() as T
    }
}
