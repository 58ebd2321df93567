package com.nordarex.tsdk.crypto;

/** Tag under which {@link Executor#execute} runs a task. */
public interface TaskTag {
}
