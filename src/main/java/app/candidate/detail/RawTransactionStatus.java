/*
 * Result codes for a parsed raw transaction request: VALID, or the check that failed.
 */
package app.candidate.detail;

public enum RawTransactionStatus {
    VALID,
    UNKNOWN_ADDRESS,
    UNKNOWN_FUNCTION,
    INVALID_CONTRACT_ADDRESS,
    INVALID_AMOUNT,
    INVALID_INPUT_FORMAT,
    INVALID_INPUT_VALUE,
    UNSUPPORTED_INPUT_TYPE,
    DUPLICATE_INPUT_DECLARATION,
    UNKNOWN_ERROR
}
