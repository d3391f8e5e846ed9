/*
 * Part of the backend stand-in (see BackendServer): the QoS collector that nl.service.qos names. POST /qos with the
 * event's form fields is recorded (in arrival order; a field sent several times keeps its last value) and answered
 * "OK".
 */
package backend;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Qos implements BackendServer.Service {

    /** The posts received, each its fields. */
    public final List<Map<String, String>> posts = new CopyOnWriteArrayList<>();

    @Override
    public String answer(String path, Map<String, String> params, String session) {
        if (!path.equals("/qos")) {
            return null;
        }
        posts.add(params);
        return "OK";
    }
}
