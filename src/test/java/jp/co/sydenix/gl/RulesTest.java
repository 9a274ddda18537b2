package jp.co.sydenix.gl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.util.ArrayMap;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RulesTest extends AppTest {

    /** Which callback the parser chose, and with what. */
    private static String parse(Object response) {
        final String[] outcome = {"none"};
        User_Api.aPIResponseParSer(response,
                data -> outcome[0] = "success " + ((Map<?, ?>) data).get("point"),
                (code, message) -> outcome[0] = "error " + code + " " + message,
                args -> outcome[0] = "exception");
        return outcome[0];
    }

    private static ArrayMap<String, Object> transport(int result, String json) {
        ArrayMap<String, Object> response = new ArrayMap<>();
        response.put("result", result);
        response.put("json", json);
        return response;
    }

    @Test
    public void responseParserSplitsOutcomes() {
        assertEquals("success 10", parse(transport(1, "{\"result\":true,\"point\":10}")));
        assertEquals("error 401 expired", parse(transport(1, "{\"result\":false,\"error_code\":401,\"error_message\":\"expired\"}")));
        assertEquals("exception", parse(transport(1, "<html>502</html>")));
        assertEquals("exception", parse(transport(0, null)));
    }

    @Test
    public void keysLongerThanTheAesKeyStillEncrypt() {
        String key = "a key longer than sixteen bytes";
        assertEquals("たろう", Utils.decryptString(Utils.encryptString("たろう", key), key));
    }

    @Test
    public void jsonToMapConvertsNestedObjectsAndArrays() throws Exception {
        Map<?, ?> map = Utils.jsonToMap(new JSONObject("{\"a\":{\"b\":[1,{\"c\":\"d\"},null]},\"e\":null}"));
        Object[] list = (Object[]) ((Map<?, ?>) map.get("a")).get("b");
        assertEquals(1, list[0]);
        assertEquals("d", ((Map<?, ?>) list[1]).get("c"));
        assertNull(list[2]);
        assertNull(map.get("e"));
    }

    @Test
    public void nestedParametersAreSentWithBracketedKeys() throws Exception {
        ArrayMap<String, Object> inner = new ArrayMap<>();
        inner.put("city", "札幌");
        inner.put("zip", 600001);
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("address", inner);
        params.put("token", "t");
        params.put("coupon", null);
        ArrayList<NameValuePair> sent = new ArrayList<>();
        ReflectionHelpers.callStaticMethod(Utils.class, "paramToRequestParams",
                ReflectionHelpers.ClassParameter.from(ArrayMap.class, params),
                ReflectionHelpers.ClassParameter.from(ArrayList.class, sent));
        List<String> pairs = new ArrayList<>();
        for (NameValuePair pair : sent) {
            pairs.add(pair.getName() + "=" + pair.getValue());
        }
        pairs.sort(null);
        assertArrayEquals(new String[]{"address[city]=札幌", "address[zip]=600001", "token=t"}, pairs.toArray());
    }
}
