/*
 * Runs the SMS jobs through the Driver: each test stores messages with a sender, an age in minutes
 * and a body, grants READ_SMS, calls a job on the app channel and checks its reply map. The
 * scenarios cover scam scoring with link extraction, bank transaction totals, categories and
 * balances in toman, deposit lookup within a window of days, newest-first reading, and the
 * permission-missing reply all four jobs share.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Driver;

/** The SMS jobs on the app channel: scam scan, bank summary, deposit check and reading the inbox. */
@RunWith(RobolectricTestRunner.class)
public class SmsJobsTest {
    /**
     * Minutes in a day, since message ages are given in minutes.
     */
    private static final int DAY = 1440;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final Driver driver = new Driver(new PrintStream(log, true));

    @After
    public void close() {
        driver.close();
    }

    private Map<?, ?> call(String line) throws Exception {
        driver.run("call app " + line);
        return (Map<?, ?>) driver.lastReply.value;
    }

    private void sms(String from, int minutesAgo, String body) throws Exception {
        driver.run("sms " + from + " " + minutesAgo + " " + body);
    }

    @Test
    public void scanFlagsBothScamsWithAllTheirLinks() throws Exception {
        driver.run("grant READ_SMS");
        sms("09121234567", 5, "ابلاغیه الکترونیک قضایی صادر شد. مشاهده: https://adliran-sana.xyz/view?id=22");
        sms("+989351112233", 30, "برنده قرعه کشی جایزه نقدی شدید: bit.ly/prize99 و نصب http://prize-app.top/app.apk");
        sms("10001234", 60, "قبض برق شما صادر شد. پرداخت از https://bill.bmi.ir/pay");
        sms("09120000000", 120, "سلام، فردا ساعت ۵ می‌بینمت");
        sms("09120000001", 1, "hi");
        Map<?, ?> r = call("scanSuspiciousSms");
        assertEquals(true, r.get("success"));
        assertEquals(4, r.get("scannedCount"));
        assertEquals(2, r.get("flaggedCount"));
        List<?> items = (List<?>) r.get("items");
        // The court notice comes first, with the top score of 100.
        Map<?, ?> court = (Map<?, ?>) items.get(0);
        assertEquals("09121234567", court.get("sender"));
        assertEquals("danger", court.get("riskLevel"));
        assertEquals(100, court.get("riskScore"));
        // The full link, query string included, is reported.
        assertEquals(List.of("https://adliran-sana.xyz/view?id=22"), court.get("urls"));
        Map<?, ?> prize = (Map<?, ?>) items.get(1);
        assertEquals("حاوی لینک فایل نصبی مخرب (APK)", prize.get("reason"));
        // A link without a scheme is found as well, and links keep their order in the body.
        assertEquals(List.of("bit.ly/prize99", "http://prize-app.top/app.apk"), prize.get("urls"));

        // maxMessages caps the scan to the newest messages
        Map<?, ?> capped = call("scanSuspiciousSms {\"maxMessages\": 1}");
        assertEquals(1, capped.get("scannedCount"));
        assertEquals(1, capped.get("flaggedCount"));
    }

    @Test
    public void scanScoresEachRuleAndTrustsOnlyListedHosts() throws Exception {
        driver.run("grant READ_SMS");
        // a shortener alone is suspicious (40); a prize with a link adds 50
        sms("Shop", 1, "تخفیف ویژه امروز در bit.ly/sale22 ببینید");
        sms("Lottery", 2, "جایزه نقدی شما آماده است: https://prize.example.com/x");
        // a listed domain's subdomain is trusted, a look-alike host is not
        sms("Bank", 3, "یارانه شما واریز شد: https://my.bmi.ir/y");
        sms("Bank", 4, "یارانه شما واریز شد: https://evilbmi.ir/y");
        List<?> items = (List<?>) call("scanSuspiciousSms").get("items");
        // Four messages give three items because the listed bank's subdomain is trusted; the items
        // run by descending score, 65, 50, 40, the reverse of their ages.
        assertEquals(3, items.size());
        // evilbmi.ir ends with the listed name but not at a dot boundary, so it is not trusted.
        assertEquals("https://evilbmi.ir/y", ((List<?>) ((Map<?, ?>) items.get(0)).get("urls")).get(0));
        assertEquals(65, ((Map<?, ?>) items.get(0)).get("riskScore"));
        // A score of 50 is rated suspicious.
        assertEquals("suspicious", ((Map<?, ?>) items.get(1)).get("riskLevel"));
        assertEquals(50, ((Map<?, ?>) items.get(1)).get("riskScore"));
        assertEquals(40, ((Map<?, ?>) items.get(2)).get("riskScore"));
    }

    @Test
    public void bankSummaryOfFiveBanksAndAnUnnamedOne() throws Exception {
        driver.run("grant READ_SMS");
        // Rial amounts are divided by 10 into toman: this 1,250,000 rial withdrawal is 125,000
        // toman of today's spending, filed under store purchases.
        sms("BankMellat", 0, "بانک ملت\\nبرداشت: 1,250,000 ریال\\nخرید کارتی از پوز\\nمانده: 35,000,000 ریال");
        // Persian digits are parsed like Latin ones: 20,000,000 rial is a 2,000,000 toman deposit.
        sms("BMI", 0, "بانک ملی ایران\\nواریز: ۲۰,۰۰۰,۰۰۰ ریال\\nمانده: 48,000,000 ریال");
        // Amounts already in toman are taken as they are.
        sms("Saman", 2 * DAY, "بانک سامان\\nخرید اینترنتی\\nمبلغ: 350,000 تومان\\nموجودی: 1,200,000 تومان");
        // This older 40,000,000 rial balance is not the one reported; Mellat's balance comes from
        // its newest message, 35,000,000 rial.
        sms("BankMellat", 3 * DAY, "بانک ملت\\nانتقال وجه کارت به کارت\\nمبلغ 5,000,000 ریال\\nمانده: 40,000,000 ریال");
        sms("BankMellat", 5 * DAY, "بانک ملت\\nپرداخت قبض برق\\nمبلغ 800,000 ریال");
        sms("BMI", 6 * DAY, "بانک ملی\\nخرید از پایانه فروشگاه\\nمبلغ: 700,000 ریال");
        // A dynamic password message is not counted as a transaction, though it names an amount.
        sms("BankMellat", 100, "بانک ملت\\nرمز پویا: 123456 مبلغ 100,000 ریال");
        sms("Saman", 10 * DAY, "بانک سامان\\nواریز حقوق\\nمبلغ: 7,000,000 تومان");
        // Not counted: 40 days lies outside the look-back used here.
        sms("BMI", 40 * DAY, "بانک ملی\\nبرداشت: 9,000,000 ریال");
        // names with آ are found in the normalised text and reported with their آ
        sms("Ayandeh", 3, "بانک آینده\\nبرداشت: 1,500,000 ریال\\nمانده: 2,000,000 ریال");
        sms("Karafarin", 2, "بانک کارآفرین\\nواریز: 800,000 ریال\\nمانده: 4,000,000 ریال");
        // no bank named ("دی" only inside "موجودی"), and an online payment
        sms("30001234", 4, "برداشت: 600,000 ریال\\nپرداخت اینترنتی\\nموجودی: 3,000,000 ریال");
        Map<?, ?> r = call("analyzeBankSms");
        // Ten of the twelve messages count. Today's spending is 125,000 + 150,000 + 60,000 =
        // 335,000 toman and today's income 2,000,000 + 80,000; the month adds Saman's 350,000, the
        // 500,000 transfer, the 80,000 bill and the 70,000 store purchase to spending, and the
        // 7,000,000 salary to income.
        assertEquals(10, r.get("transactionCount"));
        assertEquals(335000L, r.get("todayExpenseToman"));
        assertEquals(2080000L, r.get("todayIncomeToman"));
        assertEquals(1335000L, r.get("monthExpenseToman"));
        assertEquals(9080000L, r.get("monthIncomeToman"));
        // Categories run by descending amount; online purchases are 350,000 + 60,000 and store
        // purchases 125,000 + 70,000.
        assertEquals(List.of(
                Map.of("category", "انتقال و کارت\u200cبه\u200cکارت", "amountToman", 500000L),
                Map.of("category", "خرید اینترنتی", "amountToman", 410000L),
                Map.of("category", "خرید فروشگاهی", "amountToman", 195000L),
                Map.of("category", "سایر هزینه\u200cها", "amountToman", 150000L),
                Map.of("category", "قبض و شارژ", "amountToman", 80000L)), r.get("categories"));
        Map<Object, Object> balances = new java.util.HashMap<>();
        // Balances are gathered by bank name, since their order is not asserted.
        for (Object b : (List<?>) r.get("bankBalances")) {
            balances.put(((Map<?, ?>) b).get("bankName"), ((Map<?, ?>) b).get("balanceToman"));
        }
        // The message naming no bank is reported under a generic account name with its 3,000,000
        // rial balance.
        assertEquals(Map.of("بانک ملت", 3500000L, "بانک ملی", 4800000L, "بانک سامان", 1200000L,
                "بانک آینده", 200000L, "بانک کارآفرین", 400000L, "حساب بانکی", 300000L), balances);

        // the look-back is clamped to at least 7 days
        assertEquals(9, call("analyzeBankSms {\"lookbackDays\": 1}").get("transactionCount"));
    }

    @Test
    public void depositIsFoundOnlyWithinTheDays() throws Exception {
        driver.run("grant READ_SMS");
        sms("BMI", 60, "بانک ملی\\nواریز: 20,000,000 ریال\\nمانده: 48,000,000 ریال");
        sms("Saman", 7 * DAY, "بانک سامان\\nواریز حقوق\\nمبلغ: 7,000,000 تومان");
        // This 70,000,000 rial withdrawal equals 7,000,000 toman and lies inside every window, yet
        // never matches as a deposit.
        sms("BankMellat", 30, "بانک ملت\\nبرداشت: 70,000,000 ریال");
        // 2,000,000 toman matches the 20,000,000 rial deposit from an hour ago.
        Map<?, ?> r = call("verifyDepositSmsAmount {\"amountToman\": 2000000}");
        assertEquals(true, r.get("found"));
        assertEquals("BMI", ((Map<?, ?>) r.get("deposit")).get("sender"));
        assertEquals("بانک ملی", ((Map<?, ?>) r.get("deposit")).get("bankName"));
        // outside the default 5 days, then inside 10
        assertEquals(false, call("verifyDepositSmsAmount {\"amountToman\": 7000000}").get("found"));
        // Ten days reach the seven-day-old salary of 7,000,000 toman.
        assertEquals(true, call("verifyDepositSmsAmount {\"amountToman\": 7000000, \"lookbackDays\": 10}").get("found"));
        // a withdrawal of the amount is no deposit
        assertEquals(false, call("verifyDepositSmsAmount {\"amountToman\": 7000000, \"lookbackDays\": 1}").get("found"));
    }

    @Test
    public void readLatestSmsNewestFirst() throws Exception {
        // Messages are stored before READ_SMS is granted; the permission matters only when the job
        // reads.
        sms("A", 30, "first message");
        sms("B", 10, "second message");
        sms("C", 20, "third message");
        driver.run("grant READ_SMS");
        // Ages 10, 20 and 30 minutes order the list B, C, A, and the limit keeps the first two.
        Map<?, ?> r = call("readLatestSms {\"limit\": 2}");
        assertEquals(2, r.get("count"));
        List<?> messages = (List<?>) r.get("messages");
        assertEquals("B", ((Map<?, ?>) messages.get(0)).get("sender"));
        assertEquals("third message", ((Map<?, ?>) messages.get(1)).get("body"));
    }

    @Test
    public void everySmsJobSaysWhenReadSmsIsMissing() throws Exception {
        sms("BMI", 60, "بانک ملی\\nواریز: 20,000,000 ریال");
        // The same permission-missing reply is expected from each of the four jobs, including the
        // one with arguments.
        for (String job : new String[] {"readLatestSms", "scanSuspiciousSms", "analyzeBankSms", "verifyDepositSmsAmount {\"amountToman\": 2000000}"}) {
            Map<?, ?> r = call(job);
            assertEquals(job, false, r.get("success"));
            assertEquals(job, true, r.get("permissionMissing"));
        }
    }
}
