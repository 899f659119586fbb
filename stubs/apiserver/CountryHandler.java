// Part of the API server stand-in (see ApiServer): GET /api/country/ answers the country and region
// of the caller's IPv4 address from the data file's table "countries" (first and last address of
// each range); 404 for an address outside the table.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetAddress;

final class CountryHandler implements ApiServer.Handler {

    @Override
    public ApiServer.Reply handle(ApiServer.Request request) throws Exception {
        long address = number(request.remote);
        JSONArray ranges = ApiServer.table("countries");
        for (int i = 0; i < ranges.length(); i++) {
            JSONObject range = ranges.getJSONObject(i);
            if (address >= number(InetAddress.getByName(range.getString("from")))
                    && address <= number(InetAddress.getByName(range.getString("to")))) {
                return new ApiServer.Reply(200, new JSONObject()
                        .put("country", range.getString("country"))
                        .put("region", range.optString("region")));
            }
        }
        return new ApiServer.Reply(404, new JSONObject().put("error", "no country for " + request.remote));
    }

    /** The IPv4 address as a number; -1 for any other. */
    private static long number(InetAddress address) {
        byte[] bytes = address == null ? new byte[0] : address.getAddress();
        if (bytes.length != 4) {
            return -1;
        }
        long n = 0;
        for (byte b : bytes) {
            n = (n << 8) | (b & 0xff);
        }
        return n;
    }
}
