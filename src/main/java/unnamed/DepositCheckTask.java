/*
 * Runs on a worker thread and hands one result map to the UI thread through UiResultPoster.
 * Without READ_SMS it skips the query and reports permissionMissing. Otherwise it scans inbox rows
 * within the lookback window, parses each with BankSmsParser and stops at the first income
 * transaction of exactly the requested amount. An exception while querying becomes an error map
 * rather than escaping.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;

import app.pelsanix.rostam_mobile.MainActivity;

import java.util.Map;

import kotlin.io.CloseableKt;

/**
 * Looks in the SMS inbox, off the UI thread, for a bank deposit of exactly amountToman received in
 * the last lookbackDays days, and posts one result map back on the UI thread: found, and the newest
 * matching deposit in the shape of analyzeBankSms' recentTransactions entries plus its sender.
 */
public final class DepositCheckTask implements Runnable {
    public final MainActivity activity;
    public final long amountToman;
    public final int lookbackDays;
    public final MethodChannel.Result callback;

    public DepositCheckTask(MainActivity activity, long amountToman, int lookbackDays, MethodChannel.Result callback) {
        this.activity = activity;
        this.amountToman = amountToman;
        this.lookbackDays = lookbackDays;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Context applicationContext = activity.getApplicationContext();
        Map result;
        // A result of 0 is PERMISSION_GRANTED.
        if (PermissionUtil.checkSelfPermission(applicationContext, "android.permission.READ_SMS") == 0) {
            // A day is 86400000 ms, so 7 days puts since 604800000 ms before now; the long literal
            // keeps the product in long arithmetic, so no int overflow occurs.
            long since = System.currentTimeMillis() - lookbackDays * 86400000L;
            Map deposit = null;
            int scannedCount = 0;
            Exception failure = null;
            try {
                // Rows come newest first, so the first match is the latest deposit of that amount.
                Cursor query = applicationContext.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI, new String[]{"address", "body", "date"}, "date >= ?", new String[]{String.valueOf(since)}, "date DESC");
                if (query != null) {
                    try {
                        // A missing column gives -1 and is read as empty text or date 0, and date
                        // 0 then fails the window check.
                        int addressIndex = query.getColumnIndex("address");
                        int bodyIndex = query.getColumnIndex("body");
                        int dateIndex = query.getColumnIndex("date");
                        // The loop stops at the first match, so scannedCount covers only messages
                        // up to and including it.
                        while (deposit == null && query.moveToNext()) {
                            String address = addressIndex >= 0 ? query.getString(addressIndex) : null;
                            if (address == null) {
                                address = "";
                            }
                            String body = bodyIndex >= 0 ? query.getString(bodyIndex) : null;
                            if (body == null) {
                                body = "";
                            }
                            long date = dateIndex >= 0 ? query.getLong(dateIndex) : 0L;
                            // The window is checked here too, for providers that ignore the selection.
                            if (date < since || body.length() < 10) {
                                // Skipped rows, including bodies under 10 characters, are not
                                // counted in scannedCount.
                                continue;
                            }
                            scannedCount++;
                            BankTransaction transaction = BankSmsParser.parseTransaction(address, body);
                            // A request of 500000 ignores both a 500000 withdrawal and a 500001
                            // deposit.
                            if (transaction != null && !transaction.isExpense && transaction.amountToman == amountToman) {
                                // The snippet turns line breaks into spaces, trims, and keeps at
                                // most 90 characters; timestampMs is the SMS date.
                                deposit = MapBuilder.mapOf(
                                        new KeyValue("bankName", transaction.bankName),
                                        new KeyValue("isExpense", Boolean.FALSE),
                                        new KeyValue("amountToman", Long.valueOf(transaction.amountToman)),
                                        new KeyValue("balanceToman", transaction.balanceToman),
                                        new KeyValue("category", transaction.category),
                                        new KeyValue("timestampMs", Long.valueOf(date)),
                                        new KeyValue("sender", StringUtils.trim(address).toString()),
                                        new KeyValue("snippet", StringUtils.take(StringUtils.trim(TextReplacer.replace(body, "\n", " ")).toString(), 90)));
                            }
                        }
                    } catch (Throwable th) {
                        // The cursor is closed with the error kept, and a failure to close is
                        // added as suppressed, before rethrowing to the outer catch.
                        CloseableKt.closeFinally(query, th);
                        throw th;
                    }
                    query.close();
                }
            } catch (Exception e) {
                // Only Exception is caught, so an Error thrown while scanning still leaves run
                // without a reply.
                failure = e;
            }
            if (failure != null) {
                // A failure without a message falls back to a fixed error text.
                String message = failure.getMessage();
                if (message == null) {
                    message = "بررسی پیامک واریز با خطا مواجه شد.";
                }
                result = MapBuilder.mapOf(new KeyValue("success", Boolean.FALSE), new KeyValue("permissionMissing", Boolean.FALSE), new KeyValue("error", message));
            } else {
                result = MapBuilder.mapOf(
                        new KeyValue("success", Boolean.TRUE),
                        new KeyValue("permissionMissing", Boolean.FALSE),
                        new KeyValue("found", Boolean.valueOf(deposit != null)),
                        new KeyValue("amountToman", Long.valueOf(amountToman)),
                        new KeyValue("lookbackDays", Integer.valueOf(lookbackDays)),
                        new KeyValue("scannedCount", Integer.valueOf(scannedCount)),
                        new KeyValue("deposit", deposit));
            }
        } else {
            result = MapBuilder.mapOf(new KeyValue("success", Boolean.FALSE), new KeyValue("permissionMissing", Boolean.TRUE), new KeyValue("error", "برای بررسی واریز از روی پیامک بانک، دسترسی «خواندن پیامک (SMS)» لازم است."));
        }
        // Each branch above ends here, so the callback gets one reply on the UI thread.
        activity.runOnUiThread(new UiResultPoster(callback, result, 2));
    }
}
