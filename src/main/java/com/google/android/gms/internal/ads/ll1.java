package com.google.android.gms.internal.ads;

import java.util.concurrent.Executor;

/**
 * Подключает WebView к трекингу ActiveView и регистрирует в нём обработчики
 * команд /trackActiveViewUnit и /untrackActiveViewUnit.
 */
public final class ll1 {
    private final fx0 b;
    private final wc1 c;
    private final Executor a;
    
    /**
     * Начать трекинг WebView, переданного аргументом. Трекинг будет включаться 
     * и выключаться после получения команд /trackActiveViewUnit и 
     * /untrackActiveViewUnit соответственно.
     * 
     * @param webView экземпляр, трекинг которого нужно начать
     */
    public final void a(tm0 webView) {
        // A null view registers nothing.
        if (webView == null) {
            return;
        }
        
        // Listeners go onto c with executor a, and b is bound to the view, before either command
        // handler can reach b.
        c.A0(webView.Q());
        c.w0(new hl1(webView), a);
        c.w0(new il1(webView), a);
        c.w0(b, a);
        b.e(webView);
        // Both handlers ignore the view and parameters passed with the command.
        webView.d1("/trackActiveViewUnit", (view, parameters) -> {
            b.b();
        });
        webView.d1("/untrackActiveViewUnit", (view, parameters) -> {
            b.a();
        });
    }
    
    
    ll1(Executor a, 
        fx0 b, 
        wc1 c)
    {
        this.a = a;
        this.c = c;
        this.b = b;
    }
}
