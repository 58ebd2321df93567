/*
 * Answers which tag sources and permissions apply to a label under a key kind, using a table built
 * once from per-kind tag lists keyed by label and kind id. Labels missing from the table resolve
 * to a generic custom entry built on demand. The deprecated overloads read the shared mutable
 * currentKind, so it must be set before they are called.
 */
package com.nordarex.tsdk.i

object KeyRegistry {
    /**
     * Shared mutable state read by every overload that takes no kind; it starts as DEFAULT.
     */
    @JvmStatic
    var currentKind: KeyKind = KeyKind.DEFAULT

    // Known entries, keyed by "<label>_<kind id>"
    private val entries: Map<String, KeyEntry> =
        listOf(
            KeyKind.KIND_1 to Iso4217Currency.kind1Tags,
            KeyKind.KIND_2 to Iso4217Currency.kind2Tags,
            KeyKind.KIND_3 to Iso4217Currency.kind3Tags,
            KeyKind.KIND_4 to Iso4217Currency.kind4Tags,
            KeyKind.KIND_5 to Iso4217Currency.kind5Tags,
            KeyKind.KIND_6 to Iso4217Currency.kind6Tags,
            KeyKind.KIND_7 to Iso4217Currency.kind7Tags,
            KeyKind.DEFAULT to Iso4217Currency.defaultTags
        ).flatMap { (kind, list) -> list.map { entry -> describe(entry.label, kind) to entry } }.toMap()

    /**
     * For a kind whose id is 3, label "USD" gives the key "USD_3".
     */
    private fun describe(label: String, kind: KeyKind) = "${label}_${kind.id}"

    /**
     * An unknown label is checked against the generic entry's TagSources.all() sources.
     */
    fun compareKey(label: String, tagSource: TagSource, kind: KeyKind): Boolean {
        val entry = findEntry(label, kind) ?: throw TagException(2013, label)
        return tagSource in entry.tagSources
    }

    @Deprecated(
        message = "This method relies on currentKernelId, do not use it if possible",
        replaceWith = ReplaceWith("compareTemplate(tagLabel = tagLabel, parentTemplate = parentTemplate, kernelId = kernelId)")
    )
    fun compareKey(label: String, tagSource: TagSource): Boolean {
        return compareKey(label, tagSource, currentKind)
    }

    fun checkTag(
        provider: TagProvider,
        label: String,
        permission: Permission,
        kind: KeyKind,
        allowNone: Boolean = true
    ): Boolean {
        // Permissions supplied by the provider take precedence over the registry
        val providedPermissions = provider.findTag(label)?.permissions
        // If the provider knows the label and its permissions are non-null, the registry is
        // skipped entirely.
        if (providedPermissions != null) {
            return permission in providedPermissions
        }
        val entry = findEntry(label, kind) ?: throw TagException(2012, label)
        if (permission !in entry.permissions) {
            // A missing permission still passes when allowNone is set and the entry lists
            // Permission.NONE.
            return allowNone && Permission.NONE in entry.permissions
        }
        return true
    }

    @Deprecated(
        message = "This method relies on currentKernelId, do not use it if possible",
        replaceWith = ReplaceWith("getByTagLabelAndKernelId(tagProvider = tagProvider, tagLabel = tagLabel, permission = permission, kernelId = kernelId, allowNone = allowNone)")
    )
    private fun checkTag(
        provider: TagProvider,
        label: String,
        permission: Permission,
        allowNone: Boolean = true
    ): Boolean {
        // Uses the shared currentKind instead of a caller-given kind.
        return checkTag(provider, label, permission, currentKind, true)
    }

    private fun createEntry(label: String): KeyEntry {
        // The generic entry takes the label as both its first and second field, GENERIC format
        // with bounds 0 and 252, and CUSTOM category; it is never stored in entries.
        return KeyEntry(label, label, TagSources.all(), TagFormat(FormatType.GENERIC, 0, 252), TagCategory.CUSTOM, "")
    }

    @JvmStatic
    fun lookupKey(label: String?, kind: KeyKind): KeyEntry? {
        // A null label yields null; otherwise only an exact label-and-kind match is returned.
        if (label == null) {
            return null
        }
        return entries[describe(label, kind)]
    }

    private fun findEntry(label: String, kind: KeyKind, createIfAbsent: Boolean = true): KeyEntry? {
        // A miss returns a new generic entry rather than null.
        return lookupKey(label, kind) ?: createEntry(label)
    }

    @Deprecated(
        message = "This method relies on currentKernelId, do not use it if possible",
        replaceWith = ReplaceWith("getTagByLabel(label = label, kernelId = kernelId, createIfAbsent = createIfAbsent)")
    )
    private fun findEntry(label: String?, createIfAbsent: Boolean = true): KeyEntry? {
        val entry = lookupKey(label, currentKind)
        if (entry != null) {
            return entry
        }
        // A null or empty label yields null; any other missed label gets a generic entry.
        return if (!label.isNullOrEmpty()) createEntry(label) else null
    }

    @JvmStatic
    fun hasTag(label: String?, kind: KeyKind): Boolean {
        // True only for table entries, never for the generic fallback.
        return lookupKey(label, kind) != null
    }
}
