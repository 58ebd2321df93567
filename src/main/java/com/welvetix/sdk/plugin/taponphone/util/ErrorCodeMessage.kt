/*
 * Maps numeric error codes, passed as strings, to Portuguese messages shown to the user for
 * payment transactions. A set of private message strings is built first and then shared by many
 * entries of the codes table, so related codes show the same text. The only public entry point,
 * getCodeMessageTranslated, does a plain map lookup and returns null when the code is absent or
 * null, which leaves any fallback message to the caller. Codes fall into 1xxx, 2xxx, 3xxx and 4xxx
 * blocks, with gaps inside each block.
 */
package com.welvetix.sdk.plugin.taponphone.util

/**
 * As a Kotlin object, the strings and the map are built once, on first access, and shared by every
 * caller. Nothing in it changes afterwards.
 */
object ErrorCodeMessage {

    /**
     * Object properties initialize top to bottom, so these shared texts must stay above codes,
     * which reads them while it is being built. Changing one string changes every code that points
     * to it. For example, this one serves 4058 and 4103 through 4107.
     */
    private val transactionNotAuthorized = "Transação não autorizada."
    /**
     * Shared by 1006, 1013 and 1016.
     */
    private val problemHasOccurred = "Ocorreu um problema. Feche e abra novamente o aplicativo."
    private val transactionCannotBeStarted = "Transação não pode ser iniciada. Tente novamente."
    /**
     * Shared by 2024, 2027 and 2032, while 2028, 2029 and 2031 use the shorter
     * transactionCannotBeStarted text above.
     */
    private val transactionCannotBeStartedContactSupport = "Transação não pode ser iniciada. Entre em contato com sua central de atendimento."
    /**
     * Shared by 2005, 2019 and 1002, across two different code blocks.
     */
    private val transactionNotCompleted = "Transação não concluída. Tente novamente."
    /**
     * Used by 2001, 2002 and 2003.
     */
    private val transactionNotAuthorizedTryAgain = "Transação não autorizada. Tente novamente."
    private val transactionNotStartedTryAnotherCard = "Transação não pode ser iniciada. Use outro cartão."
    private val transactionNotAuthorizedTryAnotherCard = "Transação não autorizada. Use outro cartão."
    /**
     * Shared by 4012 and 4090.
     */
    private val transactionNotCompletedProcessingAccountingClosing = "Transação não concluída. Processando fechamento contábil."
    private val transactionClosed = "Transação encerrada. Tente novamente."
    /**
     * Shared by 2034 and 2035.
     */
    private val transactionNotStartedNetworkUnavailable = "Transação não pode ser iniciada. Conexão de rede não está disponível."
    private val technicalProblemHasOccurred = "Ocorreu um problema técnico. Estamos trabalhando para resolver."
    /**
     * This is the most widely shared text, used by 4006, 4030, 4096, 1014, 1015 and 1017.
     */
    private val technicalProblemHasOccurredContactSupport = "Ocorreu um problema técnico. Por favor, contate o suporte para assistência."
    /**
     * Used by 2014, 2018, 4073 and 4083, so any edit here changes the message for all four codes.
     */
    private val transactionTimeout = "Excedido o limite de tempo para para finalizar a transação. Tente novamente."
    /**
     * Used by 4021, 4053 and 3053, so one text spans both the 3xxx and 4xxx blocks.
     */
    private val transactionNotAllowedToTheCard = "Transação não permitida para este cartão. Use outro cartão."
    /**
     * Used by 4022 and 4024.
     */
    private val contactCardSupport = "Entre em contato com a central do seu cartão."

    /**
     * Keys are compared as exact strings, so "2014" matches but "02014" or " 2014" does not. Some
     * messages are written inline and repeated rather than shared, as with 1004 and 1009, so
     * keeping such duplicates in step means editing each copy. In mapOf a repeated key keeps only
     * its last pair without any warning, so check for an existing key before adding one. Numbers
     * missing from a block, such as 4002, simply yield null on lookup.
     */
    private val codes: Map<String, String> = mapOf(
        "2001" to transactionNotAuthorizedTryAgain,
        "2002" to transactionNotAuthorizedTryAgain,
        "2003" to transactionNotAuthorizedTryAgain,
        "2004" to transactionNotStartedTryAnotherCard,
        "2005" to transactionNotCompleted,
        "2006" to "Transação não pode ser iniciada. Ligue para o seu cartão.",
        "2007" to transactionClosed,
        "2008" to transactionClosed,
        "2009" to "Transação não pode ser iniciada. Verifique a conexão do seu dispositivo e tente novamente.",
        "2010" to "Transação não pode ser iniciada. Foi detectada uso do microfone. Por favor, encerre o uso do microfone e tente novamente.",
        "2011" to "Transação não pode ser iniciada. Foi detectada uso da câmera externa. Por favor, encerre o uso da câmera e tente novamente.",
        "2012" to "Transação não pode ser iniciada. Foi detectada uma câmera externa. Por favor, remova a câmera e tente novamente.",
        "2013" to "Transação não concluída. Verifique a conexão do seu dispositivo e tente novamente. Entre em contato para suporte.",
        "2014" to transactionTimeout,
        "2015" to "Excedido o limite de tempo para leitura do cartão. Tente novamente.",
        "2016" to "Excedido o limite de tempo total para entrar com a senha do cartão. Tente novamente.",
        "2017" to "Excedido o limite de tempo para entrar com a senha do cartão. Tente novamente.",
        "2018" to transactionTimeout,
        "2019" to transactionNotCompleted,
        "2020" to "Ocorreu uma falha no processamento da transação devido a uma exceção recebida do aplicativo hospedeiro.",
        "2021" to "Transação não pode ser iniciada. Teclado de senha está obstruída por outra janela.",
        "2022" to "Transação encerrada. Tela de senha foi fechada.",
        "2023" to "Transação não pode ser iniciada. Verifique a conexão do seu dispositivo e tente novamente.",
        "2024" to transactionCannotBeStartedContactSupport,
        "2025" to "A atestação do dispositivo falhou antes da criação da instância da sessão do terminal.",
        "2026" to "O adaptador NFC não está pronto para aceitar cartões.",
        "2027" to transactionCannotBeStartedContactSupport,
        "2028" to transactionCannotBeStarted,
        "2029" to transactionCannotBeStarted,
        "2030" to "Não foi possivel atestar segurança do seu dispositivo. Tente novamente.",
        "2031" to transactionCannotBeStarted,
        "2032" to transactionCannotBeStartedContactSupport,
        "2033" to "A versão do sistema operacional Android não é suportada.",
        "2034" to transactionNotStartedNetworkUnavailable,
        "2035" to transactionNotStartedNetworkUnavailable,
        "2036" to transactionNotStartedTryAnotherCard,
        "2037" to "Falha na validação do seu dispositivo. Tente novamente. Para suporte, entre em contato conosco.",
        "2038" to "Transação não concluída. Sessão desativada.",
        "2039" to "Transação não concluída. Ajuste a hora do dispositivo e tente novamente.",
        "4001" to "Transação não concluída. Consulte o emissor do seu cartão.",
        "4003" to "Vendedor ou Estabelecimento verifique os dados cadastrais. Entre em contato sua central de atendimento.",
        "4005" to "Transação não autorizada. Use outro cartão.",
        "4006" to technicalProblemHasOccurredContactSupport,
        "4009" to "Transação está em andamento.",
        "4012" to transactionNotCompletedProcessingAccountingClosing,
        "4013" to "Valor da transação não permitido. Tente novamente.",
        "4014" to "Cartão não é válido. Use outro cartão.",
        "4015" to "Transação não concluída. Não foi possível encontrar informações sobre a Instituição.",
        "4019" to "Refaça a transação.",
        "4021" to transactionNotAllowedToTheCard,
        "4022" to contactCardSupport,
        "4023" to "Senha inválida. Tente novamente.",
        "4024" to contactCardSupport,
        "4030" to technicalProblemHasOccurredContactSupport,
        "4031" to "Transação não concluída. Este banco não faz parte da adquiriente.",
        "4038" to "Número de tentativas de senha excedido.",
        "4041" to "Transação não concluída. Cartão extraviado.",
        "4043" to "Transação não concluída. Cartão roubado.",
        "4051" to "Transação não concluída. Saldo insuficiente na conta.",
        "4052" to "Conta corrente não cadastrada para transações. Atualize os dados.",
        "4053" to transactionNotAllowedToTheCard,
        "4054" to "Transação não concluída. Cartão do cliente está vencido.",
        "4055" to "Transação não concluída. Senha digitada está incorreta.",
        "4056" to "Transacção não concluída. Cartão sem registro.",
        "4057" to "Transação não permitida para esse cliente. Use outro cartão.",
        "4058" to transactionNotAuthorized,
        "4060" to "Transação não autorizada. Ligue para obter autorização.",
        "4061" to "Transação não autorizada.  Limite de saque excedido.",
        "4073" to transactionTimeout,
        "4075" to "Excedido o número permitido de tentativas de transações com senha.",
        "4076" to "Transação não autorizada. Conta de destino especificada inválida.",
        "4077" to "Transação não autorizada.  Conta do Titular do cartão não especificado.",
        "4078" to "Transação não autorizada. Conta especificada inválida.",
        "4079" to "Transação não permitida neste ciclo. Tente novamente mais tarde.",
        "4080" to "A transação não consta na base de dados da adquirente.",
        "4081" to "A transação foi estornada.",
        "4082" to "Transação não concluída. Problema na criptografia da transação.",
        "4083" to transactionTimeout,
        "4084" to "Ciclo de autorização inválido.",
        "4086" to "A transação foi desfeita.",
        "4090" to transactionNotCompletedProcessingAccountingClosing,
        "4091" to "Transação não concluída. Falha de comunicação. Tente novamente mais tarde.",
        "4096" to technicalProblemHasOccurredContactSupport,
        "4101" to "Transação não concluída. Problemas no cartão, entre em contato com o emissor.",
        "4102" to "Transação não concluída. Vendedor ou Estabelecimento verifique sua situação com o Banco emissor.",
        "4103" to transactionNotAuthorized,
        "4104" to transactionNotAuthorized,
        "4105" to transactionNotAuthorized,
        "4106" to transactionNotAuthorized,
        "4107" to transactionNotAuthorized,
        "4108" to "Transação não autorizada. Valor não permitido para este tipo de cartão.",
        "4109" to "Transação não autorizada. Use outro cartão.",
        "4110" to "Transação não autorizada. Use outro cartão.",
        "3003" to "Vendedor ou Estabelecimento verifique os dados cadastrais. Entre em contato sua central de atendimento.",
        "3005" to "Transação não autorizada. Use outro cartão.",
        "3012" to "Transação não autorizada. Por favor, contate o suporte para assistência.",
        "3053" to transactionNotAllowedToTheCard,
        "3091" to "Serviço temporariamente indisponível.",
        "1001" to "Transação não concluída. Vendedor ou Estabelecimento não identificado. Entre em contato sua central de atendimento.",
        "1002" to transactionNotCompleted,
        "1003" to technicalProblemHasOccurred,
        "1004" to "Excedido o limite de tempo. Tente novamente.",
        "1005" to "Transação não concluída. Excedido o limite de tempo da sessão.",
        "1006" to problemHasOccurred,
        "1007" to technicalProblemHasOccurred,
        "1008" to "Transação não pode ser iniciada. Feche ou reinstale o aplicativo.",
        "1009" to "Excedido o limite de tempo. Tente novamente.",
        "1010" to "Transação não concluída. Tente novamente.",
        "1011" to "Transação não concluída. Erro na confirmação da transação.",
        "1012" to "Tempo esgotado na inicialização do NordaRex SDK.",
        "1013" to problemHasOccurred,
        "1014" to technicalProblemHasOccurredContactSupport,
        "1015" to technicalProblemHasOccurredContactSupport,
        "1016" to problemHasOccurred,
        "1017" to technicalProblemHasOccurredContactSupport,
        "1018" to "Transação não concluída. Excedido o limite de tempo na ativação do terminal."
    )

    /**
     * Returns the message for code, or null. A null argument also yields null, because the map
     * holds no null key. For example, "2018" resolves through transactionTimeout to the same text
     * as "2014", while "9999" returns null, so callers must supply their own default text.
     */
    fun getCodeMessageTranslated(code: String?): String? {
        return codes[code]
    }
}
