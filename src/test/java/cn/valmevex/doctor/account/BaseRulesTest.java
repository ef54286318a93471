/*
 * Checks two shared helpers: CommonUtils date arithmetic, and RequestUtils GET requests to
 * Urls.getMopHostUrl(). dateSteps calls the date functions directly and restores the JVM default
 * time zone when it is done. The request test goes through get, which blocks until one of its
 * callbacks fills a shared AtomicReference, and then reduces each JSON body to a list of ids with
 * ids. The stored city preference and the signed-in user are process-wide state, so the order of
 * the writes inside the request test matters.
 */
package cn.valmevex.doctor.account;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.valmevex.doctor.AppTestBase;
import cn.valmevex.doctor.base.ValmevexApplication;
import cn.valmevex.doctor.base.common.Urls;
import cn.valmevex.doctor.base.utils.CommonUtils;
import cn.valmevex.doctor.base.utils.PrefUtils;
import cn.valmevex.doctor.base.utils.RequestUtils;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BaseRulesTest extends AppTestBase {

    /** CommonUtils: date steps across month, leap-day and year ends, both date forms; daysBetween over them. */
    @Test
    public void dateSteps() throws Exception {
        assertEquals("2026-01-01", CommonUtils.getDateStr("2025-12-31", 1));
        // The input has no zero padding ("2026-1-1"), yet the answer is always in padded form, as
        // the expected strings show.
        assertEquals("2025-12-31", CommonUtils.getDateStr("2026-1-1", -1));
        // 2024 is a leap year, so one day before 1 March is 29 February; the next line checks
        // 2025, where 28 February plus one day reaches 1 March.
        assertEquals("2024-02-29", CommonUtils.getDateStr("2024-03-01", -1));
        assertEquals("2025-03-01", CommonUtils.getDateStr("2025-02-28", 1));
        // This spans a year end with mixed forms: 30 December to 2 January is 3 days. The next
        // line shows that the count is signed, since an earlier second date gives -1.
        assertEquals(3, CommonUtils.daysBetween("2025-12-30", "2026-1-2"));
        assertEquals(-1, CommonUtils.daysBetween("2024-03-01", "2024-02-29"));
        // The zone is saved so that the finally block can restore it; otherwise later tests in the
        // same JVM would run in Berlin time.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            // These days span the spring clock change in this zone, so the span is only 71 hours.
            // The expected 3 means that the short day must not pull the count down to 2.
            assertEquals(3, CommonUtils.daysBetween("2025-03-29", "2025-04-01"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** RequestUtils: cursor and count (also after a '?'), the city with /recommends, the signed-in token. */
    @Test
    public void requestsCarryPagingCityAndToken() throws Exception {
        // The path already holds a '?', but cursor "2" and count "1" must still reach the server,
        // so exactly one item comes back.
        assertEquals("[102]", ids(get("/search?q=%E5%8C%BB%E9%99%A2", "2", "1")));
        Context context = RuntimeEnvironment.getApplication();
        // RequestUtils reads the stored city for /recommends. City 1 returns ids 1 and 2; after
        // the switch to city 2, with cursor 3 and count 5, only id 4 remains.
        PrefUtils.setUserCityPreference(context, "user_location", "userlocation", "1");
        assertEquals("[1,2]", ids(get("/recommends", "", "")));
        PrefUtils.setUserCityPreference(context, "user_location", "userlocation", "2");
        assertEquals("[4]", ids(get("/recommends", "3", "5")));

        // Before any sign-up the records request fails, and get returns the HTTP status as text
        // rather than a JSON body, so ids is not applied to it.
        assertEquals("401", get("/medicalRecords", "", ""));
        // signUp, from the test base, leaves a user signed in whose token the next request
        // carries. The new user has no records, hence the empty list.
        signUp();
        assertEquals("[]", ids(get("/medicalRecords", "", "")));
    }

    /** GETs through RequestUtils and returns the reply's body, or the failure's status. */
    private static String get(String path, String cursor, String count) throws Exception {
        // Either callback sets this value; null means no answer yet, which is the condition
        // waitFor polls on.
        AtomicReference<String> reply = new AtomicReference<>();
        RequestUtils.createRequest_GET(ValmevexApplication.getApplication(), Urls.getMopHostUrl(), path, false, cursor, count,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object body) {
                        reply.set((String) body);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only failures that carry a network response are expected here, because
                        // the status code is read from that response.
                        reply.set(String.valueOf(error.networkResponse.statusCode));
                    }
                });
        // Polls until one of the callbacks has set reply, so get returns only after the request
        // has finished.
        waitFor(() -> reply.get() != null);
        return reply.get();
    }

    /**
     * Turns {"data":[{"id":..},..]} into "[id,id]" with no spaces; for example, items with ids 1
     * and 2 give "[1,2]", and an empty data array gives "[]". It throws if the body is not such an
     * object, for example a status string.
     */
    private static String ids(String body) {
        JsonArray items = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("data");
        StringBuilder text = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            // The comma is written before every item except the first.
            text.append(i == 0 ? "" : ",").append(items.get(i).getAsJsonObject().get("id").getAsString());
        }
        return text.append("]").toString();
    }
}
