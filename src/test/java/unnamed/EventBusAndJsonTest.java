/*
 * Tests EventBus delivery by event name, and the JSON helpers JsonUtil and MapSerializer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusAndJsonTest {

    static class Listener {
        final List<Object> heard = new ArrayList<>();

        @EventName(name = "A")
        @Subscriber
        private void onA() {
            heard.add("A");
        }

        @EventName(name = "B")
        @Subscriber
        private void onB(String arg) {
            heard.add(arg);
        }

        @EventName(name = "A")
        private void notSubscribed() {
            heard.add("not subscribed");
        }
    }

    @Test
    public void deliversOnceEvenWhenRegisteredAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Listener listener = new Listener();
        EventBus.register(listener, activity);
        // The listener is registered twice against the same activity, yet A is heard once. C has
        // no subscriber and is dropped without an error.
        EventBus.register(listener, activity);

        EventBus.post("A");
        EventBus.post("B", "with arg");
        EventBus.post("C", "nobody");

        assertEquals(Arrays.asList("A", "with arg"), listener.heard);
    }

    @Test
    public void readsAndChecksJson() {
        Map<?, ?> parsed = (Map<?, ?>) JsonUtil.parse("{\"a\":{\"b\":[1,\"x\"]}}");
        // asList(1, "x") equals the parsed list only if the 1 is an Integer, so parse must give an
        // Integer here.
        assertEquals(Arrays.asList(1, "x"), ((Map<?, ?>) parsed.get("a")).get("b"));
        // Serializing must keep key order and write no spaces.
        assertEquals("{\"a\":{\"b\":[1,\"x\"]}}", MapSerializer.serialize(parsed));

        try {
            JsonUtil.validate("[1, 2]\n");
        } catch (Exception e) {
            fail("valid JSON refused: " + e);
        }
        // Plain text, text trailing after an object, a bare number and an unfinished object must
        // all be refused, and any exception counts. A top-level array was accepted above.
        for (String bad : Arrays.asList("not json", "{\"a\":1} tail", "42", "{\"a\":")) {
            try {
                JsonUtil.validate(bad);
                fail("accepted " + bad);
            } catch (Exception expected) {
            }
        }
    }
}
