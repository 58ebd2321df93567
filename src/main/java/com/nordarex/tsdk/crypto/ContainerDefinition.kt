package com.nordarex.tsdk.crypto

/** What [ContainerFactory] builds: the container's names, entries, dependency and policy. */
class ContainerDefinition(
    val name: String,
    val type: String,
    val entries: Set<String>,
    val dependency: Any?,
    val policy: Any?,
    val label: String,
)
