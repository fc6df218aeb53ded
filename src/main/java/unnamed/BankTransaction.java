package unnamed;

/** One bank SMS as BankSmsParser reads it; amounts are in toman, and balanceToman is null when the message has none. */
public final class BankTransaction {
    public final String bankName;
    public final boolean isExpense;
    public final long amountToman;
    public final Long balanceToman;
    public final String category;

    public BankTransaction(String bankName, boolean isExpense, long amountToman, Long balanceToman, String category) {
        this.bankName = bankName;
        this.isExpense = isExpense;
        this.amountToman = amountToman;
        this.balanceToman = balanceToman;
        this.category = category;
    }
}
