/*
 * Runs one of two SMS inbox scans, chosen by kind, and hands the resulting map to callback through
 * activity.runOnUiThread. Kind 0 walks the inbox newest first, passes each long enough message to
 * ScamAnalyzer and reports the flagged ones. Any other kind reads messages inside a clamped
 * lookback window, parses them with BankSmsParser and builds expense and income totals for today
 * and the last 30 days, per-category spending and a latest balance per bank. Both branches check
 * READ_SMS first, answer with permissionMissing set when it is not granted, and turn an Exception
 * from the scan into success false with an error message.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;

import app.pelsanix.rostam_mobile.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.io.CloseableKt;

public final class SmsScanTask implements Runnable {
    /**
     * Selects the branch in run: 0 is the scam scan and every other value is the bank transaction
     * analysis.
     */
    public final int kind;
    public final MainActivity activity;
    /**
     * Used two ways: the scam branch treats it as a cap on how many messages are analyzed, while
     * the bank branch clamps it and uses it as a lookback in days.
     */
    public final int days;
    public final MethodChannel.Result callback;

    public SmsScanTask(MainActivity activity, int days, MethodChannel.Result callback, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.days = days;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Fields are copied to locals so both branches read the same values.
        int kind = this.kind;
        MethodChannel.Result callback = this.callback;
        int days = this.days;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0: {
                // reading this static makes sure ScamAnalyzer is initialized
                List trustedDomains = ScamAnalyzer.TRUSTED_DOMAINS;
                Context applicationContext = activity.getApplicationContext();
                Map result;
                // A return of 0 is PackageManager.PERMISSION_GRANTED; anything else takes the
                // permissionMissing path.
                if (PermissionUtil.checkSelfPermission(applicationContext, "android.permission.READ_SMS") == 0) {
                    ArrayList flagged = new ArrayList();
                    int scannedCount = 0;
                    Exception failure = null;
                    try {
                        // No selection, so the whole inbox is queried; the loop below decides how
                        // many rows are read.
                        Cursor query = applicationContext.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI, new String[]{"address", "body", "date"}, null, null, "date DESC");
                        if (query != null) {
                            try {
                                int addressIndex = query.getColumnIndex("address");
                                int bodyIndex = query.getColumnIndex("body");
                                int dateIndex = query.getColumnIndex("date");
                                // scannedCount only rises for messages that reach the analyzer, so
                                // with days 50 and some short messages, more than 50 rows can be
                                // read before the loop stops; with days 0 or less no row is
                                // processed.
                                while (query.moveToNext() && scannedCount < days) {
                                    // getColumnIndex returns -1 for a missing column, in which
                                    // case the value falls back to an empty string instead of
                                    // reading an invalid index.
                                    String rawAddress = addressIndex >= 0 ? query.getString(addressIndex) : null;
                                    if (rawAddress == null) {
                                        rawAddress = "";
                                    }
                                    String sender = StringUtils.trim(rawAddress).toString();
                                    String rawBody = bodyIndex >= 0 ? query.getString(bodyIndex) : null;
                                    if (rawBody == null) {
                                        rawBody = "";
                                    }
                                    String body = StringUtils.trim(rawBody).toString();
                                    long date = dateIndex >= 0 ? query.getLong(dateIndex) : 0L;
                                    // Messages shorter than 8 characters after trimming are
                                    // neither counted nor analyzed.
                                    if (body.length() >= 8) {
                                        scannedCount++;
                                        // A null result means the message was not flagged; a
                                        // flagged one is recorded with its body cut to 400
                                        // characters and the analyzer's level, score, reason and
                                        // URLs.
                                        RiskResult analyze = ScamAnalyzer.analyze(sender, body);
                                        if (analyze != null) {
                                            flagged.add(MapBuilder.mapOf(
                                                    new KeyValue("sender", sender),
                                                    new KeyValue("body", StringUtils.take(body, 400)),
                                                    new KeyValue("timestampMs", Long.valueOf(date)),
                                                    new KeyValue("riskLevel", analyze.riskLevel),
                                                    new KeyValue("riskScore", analyze.riskScore),
                                                    new KeyValue("reason", analyze.reason),
                                                    new KeyValue("urls", analyze.urls)));
                                        }
                                    }
                                }
                            } catch (Throwable th) {
                                // closeFinally closes the cursor while keeping th as the exception
                                // that is rethrown, so a failing close cannot hide the original
                                // error.
                                CloseableKt.closeFinally(query, th);
                                throw th;
                            }
                            // Reached only when iteration finished without throwing; the catch
                            // above handles the other case.
                            query.close();
                        }
                    } catch (Exception e) {
                        // Any Exception from the query, the iteration or the analyzer is kept here
                        // so a failure map is built instead of the partial flagged list.
                        failure = e;
                    }
                    if (failure != null) {
                        String message = failure.getMessage();
                        // An exception without a message gets a fixed Persian error text.
                        if (message == null) {
                            message = "بررسی پیامک\u200cها با خطا مواجه شد.";
                        }
                        result = MapBuilder.mapOf(new KeyValue("success", Boolean.FALSE), new KeyValue("permissionMissing", Boolean.FALSE), new KeyValue("error", message));
                    } else {
                        // Sorting happens before ListUtil.take limits items to 20, while
                        // flaggedCount reports the full number of flagged messages.
                        if (flagged.size() > 1) {
                            Collections.sort(flagged, new FileOrderComparator(2));
                        }
                        result = MapBuilder.mapOf(
                                new KeyValue("success", Boolean.TRUE),
                                new KeyValue("permissionMissing", Boolean.FALSE),
                                new KeyValue("scannedCount", Integer.valueOf(scannedCount)),
                                new KeyValue("flaggedCount", Integer.valueOf(flagged.size())),
                                new KeyValue("items", ListUtil.take(flagged, 20)));
                    }
                } else {
                    // permissionMissing is true only on this path, so the caller can tell a
                    // missing grant apart from a failed scan.
                    result = MapBuilder.mapOf(new KeyValue("success", Boolean.FALSE), new KeyValue("permissionMissing", Boolean.TRUE), new KeyValue("error", "برای پایش آفلاین پیامک\u200cهای مشکوک، دسترسی «خواندن پیامک (SMS)» لازم است."));
                }
                // The tag 0 passed to UiResultPoster pairs with this branch; the bank branch
                // passes 5.
                activity.runOnUiThread(new UiResultPoster(callback, result, 0));
                return;
            }
            default: {
                // reading this static makes sure BankSmsParser is initialized
                List banks = BankSmsParser.BANKS;
                Context applicationContext = activity.getApplicationContext();
                Map result;
                if (PermissionUtil.checkSelfPermission(applicationContext, "android.permission.READ_SMS") == 0) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // days goes through MathUtils.clamp with bounds 7 and 90 and is turned into
                    // milliseconds at 86400000 per day; for 30 days that is 2592000000 ms before
                    // now.
                    long since = currentTimeMillis - MathUtils.clamp(days, 7, 90) * 86400000L;
                    // start of today
                    Calendar calendar = Calendar.getInstance();
                    // Calendar fields 11, 12, 13 and 14 are HOUR_OF_DAY, MINUTE, SECOND and
                    // MILLISECOND, so zeroing them moves the calendar to local midnight today.
                    calendar.set(11, 0);
                    calendar.set(12, 0);
                    calendar.set(13, 0);
                    calendar.set(14, 0);
                    long todayStart = calendar.getTimeInMillis();
                    // 2592000000 ms is 30 days counted back from now, not a calendar month. Rows
                    // older than since are never queried, so with days clamped to 7 the month
                    // totals only cover the last 7 days.
                    long monthStart = currentTimeMillis - 2592000000L;
                    // Insertion ordered map from category to summed expense amount within the
                    // 30-day window; income is not added here.
                    LinkedHashMap categoryTotals = new LinkedHashMap();
                    // Holds the first balance seen for each bank; because rows arrive newest
                    // first, that is the most recent reported balance.
                    LinkedHashMap bankBalances = new LinkedHashMap();
                    ArrayList recentTransactions = new ArrayList();
                    int transactionCount = 0;
                    long todayExpense = 0L;
                    long todayIncome = 0L;
                    long monthExpense = 0L;
                    long monthIncome = 0L;
                    Exception failure = null;
                    try {
                        // since is bound as a string argument to the date >= ? selection, and
                        // newest-first ordering is what the balance and recent-list rules below
                        // rely on.
                        Cursor query = applicationContext.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI, new String[]{"address", "body", "date"}, "date >= ?", new String[]{String.valueOf(since)}, "date DESC");
                        if (query != null) {
                            try {
                                int addressIndex = query.getColumnIndex("address");
                                int bodyIndex = query.getColumnIndex("body");
                                int dateIndex = query.getColumnIndex("date");
                                // The cap of 250 counts only parsed transactions; short or
                                // unparsed messages are skipped without counting.
                                while (query.moveToNext() && transactionCount < 250) {
                                    String address = addressIndex >= 0 ? query.getString(addressIndex) : null;
                                    if (address == null) {
                                        address = "";
                                    }
                                    String body = bodyIndex >= 0 ? query.getString(bodyIndex) : null;
                                    if (body == null) {
                                        body = "";
                                    }
                                    long date = dateIndex >= 0 ? query.getLong(dateIndex) : 0L;
                                    // Unlike the scam branch, the raw body is not trimmed before
                                    // this length check, and the threshold here is 10.
                                    if (body.length() < 10) {
                                        continue;
                                    }
                                    // A null result means the message is not treated as a bank
                                    // transaction and is skipped.
                                    BankTransaction parseTransaction = BankSmsParser.parseTransaction(address, body);
                                    if (parseTransaction == null) {
                                        continue;
                                    }
                                    String category = parseTransaction.category;
                                    String bankName = parseTransaction.bankName;
                                    Long balance = parseTransaction.balanceToman;
                                    transactionCount++;
                                    long amount = parseTransaction.amountToman;
                                    boolean isExpense = parseTransaction.isExpense;
                                    // todayStart always lies inside the 30-day window, so a
                                    // transaction from today adds to both the month and the today
                                    // totals.
                                    if (date >= monthStart) {
                                        if (isExpense) {
                                            monthExpense += amount;
                                            Long previous = (Long) categoryTotals.get(category);
                                            // A category seen for the first time starts from 0;
                                            // for example expenses of 120000 and 30000 in one
                                            // category sum to 150000.
                                            categoryTotals.put(category, Long.valueOf((previous != null ? previous.longValue() : 0L) + amount));
                                        } else {
                                            monthIncome += amount;
                                        }
                                    }
                                    if (date >= todayStart) {
                                        if (isExpense) {
                                            todayExpense += amount;
                                        } else {
                                            todayIncome += amount;
                                        }
                                    }
                                    // Once a bank has a balance, older messages for it are
                                    // ignored; a transaction with no balance leaves the slot open
                                    // for a later, older message.
                                    if (balance != null && !bankBalances.containsKey(bankName)) {
                                        bankBalances.put(bankName, balance);
                                    }
                                    // Only the first 30 parsed transactions, the newest ones, are
                                    // listed; the snippet replaces newlines with spaces, trims and
                                    // keeps up to 90 characters.
                                    if (recentTransactions.size() < 30) {
                                        recentTransactions.add(MapBuilder.mapOf(
                                                new KeyValue("bankName", bankName),
                                                new KeyValue("isExpense", Boolean.valueOf(isExpense)),
                                                new KeyValue("amountToman", Long.valueOf(amount)),
                                                new KeyValue("balanceToman", balance),
                                                new KeyValue("category", category),
                                                new KeyValue("timestampMs", Long.valueOf(date)),
                                                new KeyValue("snippet", StringUtils.take(StringUtils.trim(TextReplacer.replace(body, "\n", " ")).toString(), 90))));
                                    }
                                }
                            } catch (Throwable th) {
                                // Same closing rule as the scam branch: the cursor is closed and
                                // the original throwable is rethrown.
                                CloseableKt.closeFinally(query, th);
                                throw th;
                            }
                            query.close();
                        }
                    } catch (Exception e) {
                        // As in the scam branch, an Exception discards the partial totals and
                        // leads to a failure map.
                        failure = e;
                    }
                    if (failure != null) {
                        String message = failure.getMessage();
                        if (message == null) {
                            message = "تحلیل پیامک\u200cهای بانکی با خطا مواجه شد.";
                        }
                        result = MapBuilder.mapOf(new KeyValue("success", Boolean.FALSE), new KeyValue("permissionMissing", Boolean.FALSE), new KeyValue("error", message));
                    } else {
                        // The category entries are copied into an array and sorted with
                        // FileOrderComparator(0); with zero or one entry the sort is skipped and
                        // they are only copied to a list.
                        Collection entrySet = categoryTotals.entrySet();
                        FileOrderComparator comparator = new FileOrderComparator(0);
                        Iterable sortedEntries;
                        if (entrySet.size() <= 1) {
                            sortedEntries = ListUtil.toList(entrySet);
                        } else {
                            Object[] entryArray = entrySet.toArray(new Object[0]);
                            if (entryArray.length > 1) {
                                Arrays.sort(entryArray, comparator);
                            }
                            sortedEntries = Arrays.asList(entryArray);
                        }
                        // Each sorted entry becomes a map with category and amountToman, presized
                        // from the entry count.
                        ArrayList categories = new ArrayList(CollectionConverter.collectionSizeOrDefault(sortedEntries));
                        Iterator iterator = sortedEntries.iterator();
                        while (iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            categories.add(MapBuilder.mapOf(new KeyValue("category", entry.getKey()), new KeyValue("amountToman", entry.getValue())));
                        }
                        // Balances are emitted in insertion order, that is, in the order each bank
                        // first appeared in the newest-first scan.
                        Iterable balanceEntries = bankBalances.entrySet();
                        ArrayList balances = new ArrayList(CollectionConverter.collectionSizeOrDefault(balanceEntries));
                        Iterator balanceIterator = balanceEntries.iterator();
                        while (balanceIterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) balanceIterator.next();
                            balances.add(MapBuilder.mapOf(new KeyValue("bankName", entry.getKey()), new KeyValue("balanceToman", entry.getValue())));
                        }
                        // analyzedAtMs is the same instant used to compute since and monthStart,
                        // so the caller can tell which windows the totals refer to.
                        result = MapBuilder.mapOf(
                                new KeyValue("success", Boolean.TRUE),
                                new KeyValue("permissionMissing", Boolean.FALSE),
                                new KeyValue("transactionCount", Integer.valueOf(transactionCount)),
                                new KeyValue("todayExpenseToman", Long.valueOf(todayExpense)),
                                new KeyValue("todayIncomeToman", Long.valueOf(todayIncome)),
                                new KeyValue("monthExpenseToman", Long.valueOf(monthExpense)),
                                new KeyValue("monthIncomeToman", Long.valueOf(monthIncome)),
                                new KeyValue("categories", categories),
                                new KeyValue("bankBalances", balances),
                                new KeyValue("recentTransactions", recentTransactions),
                                new KeyValue("analyzedAtMs", Long.valueOf(currentTimeMillis)));
                    }
                } else {
                    // Same permissionMissing shape as the scam branch, with its own Persian prompt
                    // to grant SMS read access.
                    result = MapBuilder.mapOf(new KeyValue("success", Boolean.FALSE), new KeyValue("permissionMissing", Boolean.TRUE), new KeyValue("error", "برای تحلیل هوشمند پیامک\u200cهای بانکی، ابتدا دسترسی «خواندن پیامک (SMS)» را تایید کنید."));
                }
                // Tag 5 is passed to UiResultPoster for this branch, against 0 in the scam branch.
                activity.runOnUiThread(new UiResultPoster(callback, result, 5));
                return;
            }
        }
    }
}
