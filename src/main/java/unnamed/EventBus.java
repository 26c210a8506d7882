/*
 * Routes named events to annotated methods by reflection. register scans an object's own declared
 * methods and records one Registration per method that carries both @Subscriber and @EventName in
 * a static list. post copies the registrations whose event name equals the posted name and hands
 * each call to its activity's runOnUiThread. The list is shared by all callers and guarded by the
 * EventBus class lock, which the synchronized methods and post's synchronized block both take.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Delivers named events to the @Subscriber methods of registered objects, on the UI thread of the
 * activity each object was registered with. A method may take no argument or the posted one.
 */
public class EventBus {
    private static final String TAG = "EventBus";

    /**
     * Entries keep strong references to their subscriber and activity.
     */
    private static final List<Registration> sRegistrations = new ArrayList<>();

    private static class Registration {
        Object subscriber;
        Activity activity;
        String eventName;
        Method method;
    }

    /**
     * Registering the same object again replaces its earlier registration, so an activity that is
     * created anew does not get each event twice.
     */
    public static synchronized void register(Object subscriber, Activity activity) {
        unregister(subscriber);
        // getDeclaredMethods sees only the subscriber's own class, not inherited methods, and
        // several methods may share one event name.
        for (Method method : subscriber.getClass().getDeclaredMethods()) {
            EventName eventName = method.getAnnotation(EventName.class);
            if (!method.isAnnotationPresent(Subscriber.class) || eventName == null) {
                continue;
            }
            // Lets private subscriber methods be invoked later.
            method.setAccessible(true);
            Registration registration = new Registration();
            registration.subscriber = subscriber;
            registration.activity = activity;
            registration.eventName = eventName.name();
            registration.method = method;
            sRegistrations.add(registration);
        }
    }

    private static synchronized void unregister(Object subscriber) {
        Iterator<Registration> iterator = sRegistrations.iterator();
        while (iterator.hasNext()) {
            // Compared by identity, so an equal but distinct object keeps its entries.
            if (iterator.next().subscriber == subscriber) {
                iterator.remove();
            }
        }
    }

    public static void post(String name) {
        post(name, null);
    }

    public static void post(String name, final Object arg) {
        List<Registration> matches = new ArrayList<>();
        // Matches are copied under the lock and delivered outside it. On the UI thread
        // runOnUiThread runs the call at once, so a subscriber that registers during delivery
        // cannot disturb this loop.
        synchronized (EventBus.class) {
            for (Registration registration : sRegistrations) {
                if (registration.eventName.equals(name)) {
                    matches.add(registration);
                }
            }
        }
        for (final Registration registration : matches) {
            registration.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A no-argument method ignores arg, and a one-parameter method gets arg,
                        // which is null when called through post(name).
                        if (registration.method.getParameterTypes().length == 0) {
                            registration.method.invoke(registration.subscriber);
                        } else {
                            registration.method.invoke(registration.subscriber, arg);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "post " + registration.eventName + " failed", e);
                    }
                }
            });
        }
    }
}
