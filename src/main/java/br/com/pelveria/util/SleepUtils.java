package br.com.pelveria.util;

/**
 * Classe utilizada para pausar a execução da thread atual
 */
public final class SleepUtils {

    private static final int MILISSEGUNDOS_POR_SEGUNDO = 1000;

    private SleepUtils() {
    }

    /**
     * Pausa a thread atual pela quantidade de segundos informada
     *
     * @param segundos quantidade de segundos da pausa
     */
    public static void pauseSeconds(int segundos) {
        try {
            // The cast to long comes before the multiply, so 3000000 seconds gives 3000000000 ms
            // instead of overflowing int.
            Thread.sleep((long) segundos * MILISSEGUNDOS_POR_SEGUNDO);
        } catch (InterruptedException ex) {
            // Restores the interrupt flag the catch cleared, so callers still see the
            // interruption.
            Thread.currentThread().interrupt();
            LogUtils.generate(ex);
        }
    }
}
