// Stand-in for the Flutter engine's PlatformViewsController: keeps the registered factories, and
// creates a view by its type when the Dart side (an example or a test playing it) asks for one.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewsController {
    private final Context context;
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private int nextViewId;

    public PlatformViewsController(Context context) {
        this.context = context;
    }

    public PlatformViewRegistry getRegistry() {
        return (viewTypeId, factory) -> factories.putIfAbsent(viewTypeId, factory) == null;
    }

    public PlatformView createView(String viewType, Object args) {
        PlatformViewFactory factory = factories.get(viewType);
        if (factory == null) {
            throw new IllegalStateException("no factory for the view type " + viewType);
        }
        return factory.create(context, nextViewId++, args);
    }
}
