/*
 * Returns the registrar's components in order, replacing each one with a non-null i() by the
 * result of t() with a factory that goes through traceCall; components with no name pass through
 * unchanged.
 */
package app.components;

import com.google.firebase.components.ComponentRegistrar;

import j5.e_2;
import j5.j_2;

import java.util.ArrayList;
import java.util.List;

// Wraps the factory of every named component so that its creation is traced under that name.
public class ComponentRegistrarWrapper implements j_2 {
    private static Object traceCall(String name, j5.c_2 component, e_2 componentContainer) {
        try {
            // s6.c_2.a() sits in finally, so it runs after s6.c_2.b(name) even when the factory
            // throws.
            s6.c_2.b(name);
            return component.h().a(componentContainer);
        } finally {
            s6.c_2.a();
        }
    }

    @Override
    public List a(ComponentRegistrar componentRegistrar) {
        List out = new ArrayList<>();
        for (final j5.c_2 component : componentRegistrar.getComponents()) {
            final String name = component.i();
            if (name != null)
                out.add(component.t((e_2 componentContainer) -> traceCall(name, component, componentContainer)));
            else out.add(component);
        }
        return out;
    }
}
