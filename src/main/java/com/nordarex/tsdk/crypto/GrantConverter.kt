/*
 * Copies a client-credentials grant's scope, client ID and secret into a NamedValue2.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.models.authorization.AuthorizationGrant
import com.nordarex.tsdk.api.models.authorization.ClientCredentialsGrant

internal object GrantConverter {

    /**
     * With no else branch, each new grant subtype needs its own branch here to compile.
     */
    fun fromAuthGrant(grant: AuthorizationGrant): NamedValue2 = when (grant) {
        is ClientCredentialsGrant -> NamedValue2(
            scopes = grant.scope,
            clientId = grant.clientId,
            clientSecret = grant.clientSecret,
        )
    }
}
