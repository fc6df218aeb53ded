package unnamed;

import java.util.List;

/** ScamAnalyzer's verdict on one SMS: "danger" or "suspicious", a score up to 100, the first reason and the links. */
public final class RiskResult {
    public final String riskLevel;
    public final int riskScore;
    public final String reason;
    public final List urls;

    public RiskResult(String riskLevel, int riskScore, String reason, List urls) {
        this.riskLevel = riskLevel;
        this.riskScore = riskScore;
        this.reason = reason;
        this.urls = urls;
    }
}
