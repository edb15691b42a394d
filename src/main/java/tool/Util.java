/*
 * Util gathers static helpers that share no state apart from two constant character bounds. They
 * cover a two-step HTTP exchange that fetches a cookie and then posts JSON, a reversible character
 * scramble, date, number and string conversions, a buffered file copy, a JDBC row counter and an
 * XML child lookup. code() draws its key characters from getRandomString, which uses getRandomInt,
 * and decode() reads back the pairs that code() writes. Parsing helpers often report bad input by
 * returning null, 0 or " ???", though StringToBigDecimal and StringToInt let parse errors escape.
 */
package tool;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import nanoxml.XMLElement;

import org.json.JSONObject;

public class Util {

    /**
     * MIN_CHAR is the base subtracted from character codes in code() and decode() and added back
     * to the shifted offset; MAX_CHAR minus MIN_CHAR gives 79, the wrap used there.
     */
    static final int MIN_CHAR = 44;
    static final int MAX_CHAR = 123;

    /**
     * Makes two requests to the same URL: the first only reads the status and the session cookie,
     * and the second POSTs JsonDoc with that cookie and a CSRF header and returns the response
     * body parsed as a new JSONObject.
     */
    public static JSONObject send_Rezonans(String URL_text, JSONObject JsonDoc) throws Exception {
        StringBuilder content = new StringBuilder();
        URL url = new URL(URL_text);
        HttpURLConnection myUrlCon = (HttpURLConnection) url.openConnection();
        // getResponseCode sends the first request with the connection's default method, GET; only
        // 502, 400 and 404 become errors here, and other codes fall through to the cookie check.
        int resCode = myUrlCon.getResponseCode();
        if (resCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
            throw new Exception("[" + URL_text + "]: Сервер недоступен");
        }
        if (resCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            throw new Exception("Ответ сервиса [" + URL_text + "]: Bad request");
        }
        if (resCode == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new Exception("Ответ сервиса [" + URL_text + "]: Not found");
        }
        String cookie = myUrlCon.getHeaderField("Set-Cookie");

        // Without a Set-Cookie header there is no token for the POST, so the call fails before any
        // body is sent.
        if (cookie == null) {
            throw new Exception("Сервис не доступен. [" + URL_text + "]");
        }
        // Keeps only the first name=value pair of the header and takes the text after its first
        // '=' as the token, so "csrftoken=abc; Path=/" gives the cookie "csrftoken=abc" and the
        // token "abc"; a pair without '=' makes the index 1 lookup throw.
        cookie = cookie.split(";")[0];
        String csrftoken = cookie.split("=")[1];

        try {
            // A fresh connection is opened because the first one has already produced its
            // response; setDoOutput and setRequestMethod must run before getOutputStream starts
            // the request.
            myUrlCon = (HttpURLConnection) url.openConnection();
            myUrlCon.setDoOutput(true);
            myUrlCon.setRequestMethod("POST");
            myUrlCon.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            myUrlCon.setRequestProperty("X-CSRFToken", csrftoken);
            myUrlCon.setRequestProperty("Cookie", cookie);
            // Both timeouts are 300000 ms, five minutes each, for connecting and for every read.
            myUrlCon.setConnectTimeout(300000);
            myUrlCon.setReadTimeout(300000);
            OutputStream outstream = myUrlCon.getOutputStream();
            OutputStreamWriter output = new OutputStreamWriter(outstream, "UTF-8");
            output.write(JsonDoc.toString());
            output.flush();
            output.close();
            
            // Any status other than 200, including other 2xx codes, raises an error with the code
            // and message, which the catch below wraps again with the URL.
            if (myUrlCon.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("Ошибка. Код ответа сервера " + myUrlCon.getResponseCode() + ". " + myUrlCon.getResponseMessage());
            }
            // Lines are appended without their line breaks, so the body reaches the JSON parser as
            // one line; try-with-resources closes the stream even if reading fails.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(myUrlCon.getInputStream(), "UTF-8"))) {
                String inputLine;

                while ((inputLine = in.readLine()) != null) {
                    content.append(inputLine);
                }
            }
            
        } catch (Exception ex3) {
            // Every failure inside the POST block, including the non-200 error above, is rethrown
            // as a plain Exception whose message is the URL prefix followed by the original
            // message; the original exception is not attached as a cause.
            throw new Exception("Ошибка выполнения запроса [" + URL_text + "]" + ex3.getMessage());
        }

        // An empty or non-JSON body makes the JSONObject constructor throw here, outside the try,
        // so that error is not wrapped.
        JsonDoc = new JSONObject(content.toString());
        return JsonDoc;
    }

    // Each input char becomes a random key char followed by the char shifted by that key
    public static String code(String Что) {
        String Строка = "";
        try {
            // 79 is the wrap modulus for offsets from MIN_CHAR; each input char produces two
            // output chars, so the result is twice the input length.
            int RANGE = 79;
            for (int i = 0; i < Что.length(); i++) {
                char tmpChar = Что.charAt(i);
                // The key char comes from getRandomString(1), with a code from 45 to 122, so the
                // key offset num runs from 1 to 78; keys with offsets above 37 add the char's
                // offset and the others subtract it.
                String TmpStr = getRandomString(1);
                int num = TmpStr.charAt(0) - MIN_CHAR;
                // Example: key code 90 gives num 46; for input code 65 the offset 21 is added to
                // make 67, which needs no wrap, and 67 + 44 = 111, so the pair written is codes 90
                // and 111.
                if (num > 37) {
                    num = num + (tmpChar - MIN_CHAR);
                    if (num > RANGE) {
                        num = num - RANGE;
                    }
                    num = num + MIN_CHAR;
                    TmpStr = TmpStr + (char) num;
                } else {
                    num = num - (tmpChar - MIN_CHAR);
                    if (num < 0) {
                        num = num + RANGE;
                    }
                    num = num + MIN_CHAR;
                    TmpStr = TmpStr + (char) num;
                }

                Строка = Строка + TmpStr;
            }
            return Строка;
        } catch (Exception e) {
            // A null argument ends up here through the exception thrown by length().
            return " ???";
        }
    }

    /**
     * Returns null for null input, otherwise "year-MM-dd h:m:s.ms AM " or "… PM " in the default
     * time zone. Month and day get a leading zero but hour, minute, second and millisecond do not,
     * so 9:05:07.042 in the morning prints as "9:5:7.42 AM " with a trailing space.
     */
    public static String DateTimeToString(java.util.Date DateIn) {
        if (DateIn == null) {
            return null;
        }

        Calendar C = Calendar.getInstance();
        C.setTime(DateIn);

        int Year = C.get(Calendar.YEAR);
        int Month = C.get(Calendar.MONTH) + 1;
        int Day = C.get(Calendar.DAY_OF_MONTH);

        String Res = Year + "-";
        if (Month < 10) {
            Res += "0";
        }
        Res += Month;
        Res += "-";
        if (Day < 10) {
            Res += "0";
        }
        Res += Day;
        Res += " ";
        // Calendar.HOUR is the 12-hour field from 0 to 11, so noon and midnight both print as 0
        // and only the suffix tells them apart.
        int Hour = C.get(Calendar.HOUR);
        int am = C.get(Calendar.AM_PM);
        Res += Hour;
        Res += ":";
        int Minute = C.get(Calendar.MINUTE);
        Res += Minute;
        Res += ":";
        int Second = C.get(Calendar.SECOND);
        Res += Second + "";
        Res += ".";
        int MilliSecond = C.get(Calendar.MILLISECOND);
        Res += MilliSecond + "";
        if (am == Calendar.AM) {
            Res += " AM ";
        } else {
            Res += " PM ";
        }
        return Res;
    }

    // Reverses code(): reads key/char pairs
    public static String decode(String Что) {
        String Строка = "";
        try {
            int RANGE = 79;
            // Reads the input two chars at a time, using the extra i++ plus the loop's own step;
            // with an odd length the last char is skipped, because the loop stops before the final
            // index.
            for (int i = 0; i < Что.length() - 1; i++) {
                char tmpChar1 = Что.charAt(i);
                char tmpChar2 = Что.charAt(i+1);
                i++;
                int num = tmpChar1 - MIN_CHAR;
                // Mirrors code(): the key offset is subtracted from the second char's offset, so
                // codes 90 and 111 give 111 - 44 - 46 = 21, which becomes 65 again.
                if (num > 37) {
                    num = tmpChar2 - MIN_CHAR - num;
                    if (num < 0) {
                        num = num +RANGE;
                    }
                    num = num + MIN_CHAR;
                    Строка = Строка + (char) num;
                } else {
                    num = num - (tmpChar2 - MIN_CHAR);
                    if (num < 0) {
                        num = num + RANGE;
                    }
                    num = num + MIN_CHAR;
                    Строка = Строка + (char) num;
                }
            }
            return Строка;
        } catch (Exception e) {
            return " ???";
        }
    }

    /**
     * Copies src to dest through a 262144-byte buffer, creating or truncating dest; the number of
     * bytes copied is the count available() reports right after the file is opened.
     */
    public static void file_copy(String src, String dest) throws Exception {
        int SizeBuffer = 262144;
        byte[] buffer = new byte[SizeBuffer];
        try (FileInputStream istream = new FileInputStream(src);
             FileOutputStream ostream = new FileOutputStream(dest)) {
            int SizeFile = istream.available();
            // Example: 600000 bytes gives two full 262144-byte reads and then a final buffer of
            // 600000 - 524288 = 75712 bytes; each write uses the count readNBytes returns, so a
            // short read writes only what was read.
            int count_reads = SizeFile / SizeBuffer;
            for (int i = 0; i < count_reads; i++) {
                ostream.write(buffer, 0, istream.readNBytes(buffer, 0, buffer.length));
            }
            buffer = new byte[SizeFile - count_reads * SizeBuffer];
            ostream.write(buffer, 0, istream.readNBytes(buffer, 0, buffer.length));
        }
    }

    /**
     * Runs the query and steps through every row to count it, so the cost grows with the size of
     * the result; the ResultSet is closed here, and the Statement stays open for the caller.
     */
    public static int getCountOfRecords(String запрос, Statement соединение) throws Exception {
        int Результат = 0;
        try (ResultSet РезЗапр = соединение.executeQuery(запрос)) {
            while (РезЗапр.next()) {
                Результат++;
            }
        }
        return Результат;
    }

    private static Date getRandomDate(int minYear, int maxYear) {
        // maxYear is incremented here and again inside getRandomInt, so the year is drawn from
        // minYear to maxYear + 1; when minYear exceeds maxYear, the fixed Date(1, 1, 1900) is
        // returned instead.
        if (minYear >= ++maxYear) {
            return new Date(1, 1, 1900);
        }
        // The first two values are drawn from 1 to 28 and from 1 to 12 and are passed to Date
        // together with the year, in that order.
        Date ResultDate = new Date(getRandomInt(1, 28), getRandomInt(1, 12), getRandomInt(minYear, maxYear));
        return ResultDate;
    }

    /**
     * Returns a value from minInt to maxInt inclusive by widening the span by one before scaling
     * Math.random(), so (45, 122) has 78 possible results; if minInt is greater than maxInt it
     * returns 0.
     */
    public static int getRandomInt(int minInt, int maxInt) {
        if (minInt >= ++maxInt) {
            return 0;
        }
        double doubleVal = Math.random();
        int ResultInt = (int) (doubleVal * (maxInt - minInt)) + minInt;
        return ResultInt;
    }

    public static String getRandomString(int Len) {
        if (Len <= 0) {
            return "";
        }
        String ResultString = "";
        for (int i = 0; i < Len; i++) {
            // Each char code is drawn from 45 to 122 inclusive.
            ResultString = ResultString + (char) getRandomInt(45, 122);
        }
        return ResultString;
    }

    /**
     * Returns the first direct child at index Pos or later whose tag name equals Tagname, or null
     * when Super is null or nothing matches; a negative Pos searches from the start.
     */
    public static XMLElement getXMLElement(XMLElement Super, String Tagname, int Pos) {
        XMLElement Result = null;
        if (Super != null) {
            Vector Vec = Super.getChildren();
            for (int i = 0; i < Vec.size(); i++) {
                if (i >= Pos) {
                    XMLElement Xmlel = (XMLElement) Vec.elementAt(i);
                    if (Xmlel.getTagName().equals(Tagname)) {
                        Result = Xmlel;
                        return Result;
                    }
                }
            }
        }


        return Result;
    }

    public static float round(float src) {
        // new BigDecimal(float) keeps the float's exact binary value, and HALF_UP works on that
        // value: 2.675f is stored just below 2.675, so it rounds to 2.67.
        return new BigDecimal(src).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static BigDecimal round(BigDecimal src) {
        // Rounds to two decimals with halves going away from zero, so 1.005 becomes 1.01 and
        // -1.005 becomes -1.01.
        return src.setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds and pads each to two digits: 3725
     * gives 1, 2 and 5, so "01:02:05"; hours of 100 or more print in full.
     */
    public static String secondsToString(long seconds) {
        short HH = (short) (seconds / 3600);
        short MM = (short) ((seconds - HH * 3600) / 60);
        short SS = (short) (seconds - MM * 60 - HH * 3600);
        String S = "";
        if (HH < 10) {
            S += "0";
        }
        S += HH + ":";
        if (MM < 10) {
            S += "0";
        }
        S += MM + ":";
        if (SS < 10) {
            S += "0";
        }
        S += SS;
        return S;
    }

    /**
     * Pads Что with spaces to at least ширина chars, on the left for "R" and on the right for "L";
     * longer text comes back uncut, any other Mode gives "", and a null argument gives " ???".
     */
    public static String StringAlign(String Что, int ширина, String Mode) {
        try {
            // "0.0" and "0.00" are blanked first, so they come back as spaces only: ("0.00", 3,
            // "R") gives three spaces.
            if (Что.equals("0.0") || Что.equals("0.00")) {
                Что = "";
            }

            int i = 0;
            int len = Что.length();
            String Результ = "";
            if (Mode.equals("R")) {
                Результ = "";
                // Example: ("12", 5, "R") adds three spaces, giving "   12".
                while (len + i < ширина) {
                    Результ += " ";
                    i++;
                }
                Результ += Что;
            }
            if (Mode.equals("L")) {
                Результ = Что;
                while (len + i < ширина) {
                    Результ += " ";
                    i++;
                }
            }
            return Результ;
        } catch (Exception e) {
            return " ???";
        }
    }

    public static BigDecimal StringToBigDecimal(Object SO) {
        BigDecimal BD = null;
        // The argument must be a String or null; any other type makes this cast throw
        // ClassCastException.
        String S = (String) SO;
        if (S == null) {
            return null;
        }
        S = S.trim();
        if (S.length() < 1) {
            return null;
        }
        // Only the first comma becomes a decimal point: "1,5" gives 1.5 and ",5" gives .5; text
        // that still holds a comma, or any other non-numeric text, makes the BigDecimal
        // constructor throw NumberFormatException.
        int i = S.indexOf(",");

        if (i == 0) {
            S = "." + S.substring(1, S.length());
        } else if (i > 0) {
            S = S.substring(0, i) + "." + S.substring(i + 1);
        }

        BD = new BigDecimal(S);
        return BD;
    }

    public static java.util.Date StringToDate(String S) {
        java.util.Date D = null;

        // Expects dd.MM.yyyy text and returns null on a ParseException; SimpleDateFormat is
        // lenient by default, so out-of-range fields roll over rather than fail.
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
        try {
            D = formatter.parse(S);
        } catch (ParseException px) {
        }

        return D;
    }

    public static int StringToInt(Object SO) {
        int I = 0;
        String S = (String) SO;
        if (S == null) {
            return 0;
        }
        // Any text other than a plain decimal int throws NumberFormatException here, and a
        // non-String argument has already failed the cast above.
        I = new Integer(S).intValue();

        return I;
    }

    /**
     * Splits on "|" and stores each "name=value" token with both sides trimmed, cutting at the
     * first '=', so "a=b=c" maps a to "b=c"; tokens without '=' are skipped, and later duplicates
     * overwrite earlier ones.
     */
    public static HashMap StringToHashMap(String arg_str) {
        HashMap Result = new HashMap();
        StringTokenizer T = new StringTokenizer(arg_str, "|");

        try {
            // The loop has no exit test: it ends when nextToken throws NoSuchElementException
            // after the last token, and the catch returns the map, so "x=1| y = 2|z" yields {x=1,
            // y=2} and empty input gives an empty map.
            while (true) {
                String tmp_str = T.nextToken().trim();
                int Beginindex = tmp_str.indexOf("=");
                if (Beginindex < 0) continue;
                String Variable = tmp_str.substring(0, Beginindex).trim();
                String Value = tmp_str.substring(Beginindex + 1).trim();
                Result.put(Variable, Value);
            }
        } catch (NoSuchElementException e) {
            return Result;
        }

    }
}
