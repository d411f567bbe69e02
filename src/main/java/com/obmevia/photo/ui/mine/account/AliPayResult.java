package com.obmevia.photo.ui.mine.account;

/**
 * The answer of an Alipay payment, "resultStatus={..};result={..};..", taken apart.
 */
public class AliPayResult {
    private String resultStatus;
    private String result;

    public AliPayResult(String rawResult) {
        if (rawResult == null)
            return;
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus"))
                resultStatus = valueOf(part, "resultStatus");
            else if (part.startsWith("result"))
                result = valueOf(part, "result");
        }
    }

    private String valueOf(String part, String key) {
        String prefix = key + "={";
        if (!part.startsWith(prefix) || !part.endsWith("}"))
            return "";
        return part.substring(prefix.length(), part.length() - 1);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
