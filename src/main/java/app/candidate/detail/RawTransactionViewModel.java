/*
 * Parses a raw transaction request into address, method, amount, gas values, typed call inputs,
 * message and submit URL, validating as it goes. The request is the map in the third element of
 * rawData. Each failed check overwrites validStatus and errorContent, so the last failure found is
 * the one reported. params is filled only if every check passed. requestBalance then queries the
 * parsed address's balance on the configured network.
 */
package app.candidate.detail;

import app.chain.service.MessageSignerBuilder;
import app.eth.util.KeyValidator;
import app.network.NetworkConfig;
import app.wallet.util.AppConstants;
import app.wallet.core.util.AppLogger;

import io.reactivex.Single;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlin.Triple;
import kotlin.collections.GroupingKt;
import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RawTransactionViewModel {
    /**
     * Input types accepted in declarations; any other type marks the request
     * UNSUPPORTED_INPUT_TYPE.
     */
    @NotNull
    private static final ArrayList<String> SUPPORTED_TYPES = CollectionsKt.arrayListOf(new String[]{"bool", "uint", "uint256", "uint8", "address", "string", "bytes32"});
    @NotNull
    private String address = "";
    @Nullable
    private String errorContent = "";
    @NotNull
    private RawTransactionStatus validStatus = RawTransactionStatus.VALID;
    @NotNull
    private BigDecimal gasLimit;
    @NotNull
    private BigDecimal gasPrice;
    @NotNull
    private String message = "";
    @NotNull
    private String method = "";
    @NotNull
    private List<Triple<String, String, String>> params = new ArrayList<>();
    @NotNull
    private BigDecimal amount = BigDecimal.ZERO;
    @NotNull
    private String submitUrl = "";
    /**
     * Kept only for toString. The constructor reads its second element as the default method and
     * its third as the field map.
     */
    private Triple<Integer, String, ? extends Map<String, String>> rawData;

    @NotNull
    public final Single<String> requestBalance() {
        MessageSignerBuilder builder = new MessageSignerBuilder();
        builder.setNetwork(NetworkConfig.accessor.getProvider());
        // Builds a client for the provider in NetworkConfig and maps the balance result for
        // this.address to its string form. If the address failed validation, it is still "".
        return builder.buildClient().getAccountBalance(this.address, null).map(Object::toString);
    }

    public final void setErrorContent(@Nullable String errorContent) {
        this.errorContent = errorContent;
    }

    public RawTransactionViewModel(@NotNull Triple<Integer, String, ? extends Map<String, String>> rawData) {
        BigDecimal bigDecimal;
        this.rawData = rawData;
        this.amount = BigDecimal.ZERO;
        this.gasPrice = BigDecimal.ZERO;
        this.gasLimit = BigDecimal.ZERO;
        try {
            this.method = rawData.getSecond();
            Map map = (Map) rawData.getThird();
            // A "method" entry overrides the method from rawData. Inputs without a method give
            // UNKNOWN_FUNCTION, and with neither entry the rawData method stays.
            if (map.get("method") == null && map.get("input") != null) {
                this.validStatus = RawTransactionStatus.UNKNOWN_FUNCTION;
            } else if (map.get("method") != null) {
                this.method = (String) MapsKt.getValue(map, "method");
            }
            String str = (String) map.get("address");
            // A missing or malformed address leaves address as "" and reports the raw value, which
            // may be null, as errorContent.
            if (str == null || !KeyValidator.INSTANCE.isValidAddress(str)) {
                this.validStatus = RawTransactionStatus.UNKNOWN_ADDRESS;
                this.errorContent = str;
            } else {
                this.address = str;
            }
            try {
                // A missing amount counts as zero. Text that BigDecimal cannot parse, such as
                // "1,5", gives INVALID_AMOUNT, and the amount is reset to zero.
                bigDecimal = new BigDecimal(map.get("amount") != null ? (String) MapsKt.getValue(map, "amount") : "0");
            } catch (Exception e) {
                this.validStatus = RawTransactionStatus.INVALID_AMOUNT;
                this.errorContent = (String) map.get("amount");
                AppLogger.Companion.log("RawTransactionViewModel: " + e.getLocalizedMessage());
                bigDecimal = BigDecimal.ZERO;
            }
            this.amount = bigDecimal;
            BigDecimal gasPriceValue;
            try {
                // A missing gasPrice makes new BigDecimal(null) throw, so absence and bad text
                // both fall back to the app default without changing validStatus. The gas limit
                // below follows the same pattern.
                gasPriceValue = new BigDecimal((String) map.get("gasPrice"));
            } catch (Exception e2) {
                AppLogger.Companion.log("RawTransactionViewModel: " + e2.getLocalizedMessage());
                gasPriceValue = new BigDecimal(AppConstants.INSTANCE.getDefaultGasPrice());
            }
            this.gasPrice = gasPriceValue;
            BigDecimal gasLimitValue;
            try {
                gasLimitValue = new BigDecimal((String) map.get("gasLimit"));
            } catch (Exception e3) {
                AppLogger.Companion.log("RawTransactionViewModel: " + e3.getLocalizedMessage());
                gasLimitValue = AppConstants.INSTANCE.getHighGasLimit();
            }
            this.gasLimit = gasLimitValue;
            // each input is declared as "name:type:value", separated by commas
            List<String> inputs = map.get("input") != null ? StringsKt.split((String) MapsKt.getValue(map, "input"), new String[]{","}, false, 0) : new ArrayList<>();
            for (String input : inputs) {
                List<String> parts = StringsKt.split(input, new String[]{":"}, false, 0);
                // Each entry needs exactly three colon-separated parts, so "to:address" or
                // "a:b:c:d" gives INVALID_INPUT_FORMAT. An empty "input" or a trailing comma
                // yields an empty entry that also fails here. The continue skips all further
                // checks for that entry.
                if (parts.size() != 3) {
                    this.validStatus = RawTransactionStatus.INVALID_INPUT_FORMAT;
                    this.errorContent = input;
                    continue;
                }
                // Counts names over the whole input list, including malformed entries, and does so
                // again for each well-formed entry. For example, "x:uint:1,x:bool:true" gives x a
                // count of 2, so DUPLICATE_INPUT_DECLARATION is set with errorContent "x".
                Iterator it = GroupingKt.eachCount(new InputNameGrouping(inputs)).entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    if (((Number) entry.getValue()).intValue() > 1) {
                        this.validStatus = RawTransactionStatus.DUPLICATE_INPUT_DECLARATION;
                        this.errorContent = (String) entry.getKey();
                    }
                }
                String inputType = (String) StringsKt.split(input, new String[]{":"}, false, 0).get(1);
                String inputValue = (String) StringsKt.split(input, new String[]{":"}, false, 0).get(2);
                // Type and value checks still run after a duplicate is found, so a later bad type
                // or value replaces the duplicate status.
                if (!SUPPORTED_TYPES.contains(inputType)) {
                    this.validStatus = RawTransactionStatus.UNSUPPORTED_INPUT_TYPE;
                    this.errorContent = input;
                } else {
                    switch (inputType) {
                        case "address":
                            if (!KeyValidator.INSTANCE.isValidAddress(inputValue)) {
                                this.validStatus = RawTransactionStatus.INVALID_INPUT_VALUE;
                                this.errorContent = input;
                            }
                            break;
                        case "string":
                        case "bytes":
                        case "bytes32":
                            if (inputValue.length() <= 0) {
                                this.validStatus = RawTransactionStatus.INVALID_INPUT_VALUE;
                                this.errorContent = input;
                            }
                            break;
                        case "uint":
                        case "uint256":
                        case "int":
                        case "uint8":
                            // A number may have a leading minus and a fractional part, and the
                            // whole value must match. "-3.5" and "42" pass, while "1e3", "+1" and
                            // "" fail.
                            if (!new Regex("-?\\d+(\\.\\d+)?").matches(inputValue)) {
                                this.validStatus = RawTransactionStatus.INVALID_INPUT_VALUE;
                                this.errorContent = input;
                            }
                            break;
                        case "bool":
                            // Only the exact lowercase words pass; "True" or "1" gives
                            // INVALID_INPUT_VALUE.
                            if (!"true".equals(inputValue) && !"false".equals(inputValue)) {
                                this.validStatus = RawTransactionStatus.INVALID_INPUT_VALUE;
                                this.errorContent = input;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // Any failure leaves params empty. Otherwise each entry becomes a (name, type, value)
            // triple, in input order.
            if (this.validStatus == RawTransactionStatus.VALID) {
                for (String input : inputs) {
                    List<String> parts = StringsKt.split(input, new String[]{":"}, false, 0);
                    this.params.add(new Triple<>(parts.get(0), parts.get(1), parts.get(2)));
                }
            }
            this.message = map.get("message") != null ? (String) MapsKt.getValue(map, "message") : "";
            this.submitUrl = map.get("submitUrl") != null ? (String) MapsKt.getValue(map, "submitUrl") : "";
        } catch (Exception e4) {
            AppLogger.Companion.logException(e4);
            this.validStatus = RawTransactionStatus.UNKNOWN_ERROR;
            this.errorContent = e4.getLocalizedMessage();
        }
    }

    @NotNull
    public final String getAddress() {
        return this.address;
    }

    @NotNull
    public final BigDecimal getAmount() {
        return this.amount;
    }

    @Nullable
    public final String getErrorContent() {
        return this.errorContent;
    }

    @NotNull
    public final BigDecimal getGasLimit() {
        return this.gasLimit;
    }

    @NotNull
    public final BigDecimal getGasPrice() {
        return this.gasPrice;
    }

    @NotNull
    public final String getMessage() {
        return this.message;
    }

    @NotNull
    public final String getMethod() {
        return this.method;
    }

    @NotNull
    public final List<Triple<String, String, String>> getParams() {
        return this.params;
    }

    @NotNull
    public final String getSubmitUrl() {
        return this.submitUrl;
    }

    @NotNull
    public final RawTransactionStatus getValidStatus() {
        return this.validStatus;
    }

    /**
     * Let callers replace the parsed or default gas values after construction.
     */
    public final void setGasLimit(@NotNull BigDecimal gasLimit) {
        this.gasLimit = gasLimit;
    }

    public final void setGasPrice(@NotNull BigDecimal gasPrice) {
        this.gasPrice = gasPrice;
    }

    public final void setValidStatus(@NotNull RawTransactionStatus rawTransactionStatus) {
        this.validStatus = rawTransactionStatus;
    }

    /**
     * Gives the same values as toString, but without rawData or line breaks.
     */
    @NotNull
    public final String describe() {
        return "address='" + this.address + "', method='" + this.method + "', params=" + this.params + ", amount=" + this.amount + ", message='" + this.message + "', gasPrice=" + this.gasPrice + ", gasLimit=" + this.gasLimit + ", validStatus=" + this.validStatus + ", errorContent=" + this.errorContent + ')';
    }

    @NotNull
    public String toString() {
        return "RawTransactionViewModel(rawData=" + this.rawData + ", \naddress='" + this.address + "', \nmethod='" + this.method + "', \nparams=" + this.params + ", \namount=" + this.amount + ", \nmessage='" + this.message + "', \ngasPrice=" + this.gasPrice + ", \ngasLimit=" + this.gasLimit + ", \nvalidStatus=" + this.validStatus + ", \nerrorContent=" + this.errorContent + ')';
    }
}
