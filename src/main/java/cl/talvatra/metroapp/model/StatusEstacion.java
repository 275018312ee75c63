/*
 * Holds one station's status record: the station's state code, a map from strings to state codes
 * and a text field. parseStatus turns a raw code into one of the three state constants.
 */
package cl.talvatra.metroapp.model;

import java.util.Map;

public class StatusEstacion {
    public static final Integer ESTADO_OK = 1;
    public static final Integer ESTADO_WARN = 2;
    public static final Integer ESTADO_ALERT = 3;

    /**
     * A code of 2 gives WARN and 3 gives ALERT; any other value, such as 0, 1 or 7, falls back to
     * OK. A null argument throws NullPointerException when the switch unboxes it.
     */
    public static Integer parseStatus(Integer status) {
        Integer s;
        switch (status) {
            case 2: {
                s = StatusEstacion.ESTADO_WARN;
                break;
            }
            case 3: {
                s = StatusEstacion.ESTADO_ALERT;
                break;
            }
            default: {
                s = StatusEstacion.ESTADO_OK;
            }
        }
        return s;
    }

    private int estado_estacion;

    private Map<String, Integer> estado_lineas;

    private String tweet_linea;

    public int getEstado_estacion() {
        return estado_estacion;
    }

    public Map<String, Integer> getEstado_lineas() {
        return estado_lineas;
    }

    public String getTweet_linea() {
        return tweet_linea;
    }

    public void setEstado_estacion(int estado_estacion) {
        this.estado_estacion = estado_estacion;
    }

    public void setEstado_lineas(Map<String, Integer> estado_lineas) {
        this.estado_lineas = estado_lineas;
    }

    public void setTweet_linea(String tweet_linea) {
        this.tweet_linea = tweet_linea;
    }
}
