// Stand-in for Forge's event bus (the game's loader, not available here): makes a working bus.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.apache.logging.log4j.LogManager;

public final class BusBuilder {
    private BusBuilder() {
    }

    /**
     * In Forge, builder() returns a BusBuilder whose build() makes the bus; here the bus comes
     * straight back.
     */
    public static IEventBus builder() {
        return new Bus();
    }

    private static final class Bus implements IEventBus {
        private record Listener(Class<?> type, Consumer<Event> call) {
        }

        private final List<Listener> listeners = new CopyOnWriteArrayList<>();

        @Override
        public void register(Object target) {
            boolean statics = target instanceof Class<?>;
            Class<?> cls = statics ? (Class<?>) target : target.getClass();
            for (Method m : cls.getMethods()) {
                if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != statics
                        || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    continue;
                }
                Object receiver = statics ? null : target;
                listeners.add(new Listener(m.getParameterTypes()[0], e -> {
                    try {
                        m.invoke(receiver, e);
                    } catch (ReflectiveOperationException ex) {
                        Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
                        if (cause instanceof RuntimeException r) throw r;
                        if (cause instanceof Error err) throw err;
                        throw new IllegalStateException(cause);
                    }
                }));
            }
            LogManager.getLogger("EventBus").info("Registered {}{}", cls.getName(), statics ? " (static listeners)" : "");
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends Event> void addListener(Consumer<T> listener) {
            // A lambda's class reports a raw Consumer with no type argument. Such a listener stays
            // filed under Event and is handed every posted event, whereas Forge resolves the
            // lambda's event type.
            Class<?> type = Event.class;
            for (Type t : listener.getClass().getGenericInterfaces()) {
                if (t instanceof ParameterizedType p && p.getRawType() == Consumer.class
                        && p.getActualTypeArguments()[0] instanceof Class<?> c) {
                    type = c;
                }
            }
            Consumer<Event> call = (Consumer<Event>) listener;
            listeners.add(new Listener(type, call));
        }

        @Override
        public boolean post(Event event) {
            for (Listener l : listeners) {
                if (l.type.isInstance(event) && !event.isCanceled()) {
                    l.call.accept(event);
                }
            }
            return event.isCanceled();
        }
    }
}
