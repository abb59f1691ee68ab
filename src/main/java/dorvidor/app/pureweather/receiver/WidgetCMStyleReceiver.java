/*
 * Widget provider that passes the widget_cm_style switch key and WidgetCMStyleService to
 * WidgetReceiver.
 */
package dorvidor.app.pureweather.receiver;

import dorvidor.app.pureweather.service.WidgetCMStyleService;

public class WidgetCMStyleReceiver extends WidgetReceiver {
    public WidgetCMStyleReceiver() {
        super("widget_cm_style", WidgetCMStyleService.class);
    }
}
