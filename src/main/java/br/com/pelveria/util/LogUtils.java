/*
 * Prints one console line per call that names the calling class, source line and method, with a
 * time of day and a message. Each public method finds its caller by capturing a stack trace in the
 * helpers and reading a fixed frame, then hands those details to the private generate for
 * printing. The frame index is a shared static field: start and end raise it before logging, and
 * the private generate puts it back after each line.
 */
package br.com.pelveria.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class LogUtils {

    private static final String SEPARADOR = "########################################################################################\n";
    /**
     * Frame index in a freshly captured trace: 0 is the helper, 1 the public logging method, 2 the
     * code that called it.
     */
    private static final int POSICAO_INICIO_STACKTRACE = 2;
    /**
     * start and end reach the public generate through one more frame, so index 3 skips past them
     * to their own caller.
     */
    private static final int POSICAO_FIM_STACKTRACE = 3;
    /**
     * Shared by every call; set to 3 by start and end just before they log, and reset to 2 by the
     * private generate.
     */
    private static int posicao = POSICAO_INICIO_STACKTRACE;

    private LogUtils() {
    }

    public static void start() {
        posicao = POSICAO_FIM_STACKTRACE;
        generate("##### * * * I N I C I O * * * #####");
    }

    public static void end() {
        posicao = POSICAO_FIM_STACKTRACE;
        generate("##### * * * F I M * * * #####");
    }

    public static void generate(final String msg) {
        final String nomeClasseChamador = clazzCall();
        final String nomeMetodoChamador = methodCall();
        final int linhaChamador = lineCall();
        generate(nomeClasseChamador, nomeMetodoChamador, linhaChamador, msg, true);
    }

    public static void generate() {
        final String nomeClasseChamador = clazzCall();
        final String nomeMetodoChamador = methodCall();
        final int linhaChamador = lineCall();
        generate(nomeClasseChamador, nomeMetodoChamador, linhaChamador, "", true);
    }

    public static void warning(final String descricao) {
        final String nomeClasseChamador = clazzCall();
        final String nomeMetodoChamador = methodCall();
        final int linhaChamador = lineCall();
        // Puts the description between two separator lines above and two below, starting on a
        // fresh line.
        generate(nomeClasseChamador, nomeMetodoChamador, linhaChamador, ("\n" + SEPARADOR + SEPARADOR + "####### ---> " + descricao + "\n" + SEPARADOR + SEPARADOR), true);
    }

    public static void warning() {
        final String nomeClasseChamador = clazzCall();
        final String nomeMetodoChamador = methodCall();
        final int linhaChamador = lineCall();
        generate(nomeClasseChamador, nomeMetodoChamador, linhaChamador, ("\n" + SEPARADOR + SEPARADOR + "#######\n" + SEPARADOR + SEPARADOR), true);
    }

    public static void generate(final Exception ex) {
        ex.printStackTrace();
    }

    public static void generateSilent(final Exception ex) {
    }

    private static String methodCall() {
        final Throwable thr = new Throwable();
        thr.fillInStackTrace();

        final StackTraceElement[] ste = thr.getStackTrace();

        return ste[posicao].getMethodName();
    }

    private static String clazzCall() {
        final Throwable thr = new Throwable();
        thr.fillInStackTrace();

        final StackTraceElement[] ste = thr.getStackTrace();

        String retorno = ste[posicao].getClassName();
        // Keeps only the simple name, so "br.com.pelveria.util.Foo" becomes "Foo"; a name without
        // a dot is kept whole.
        if (retorno.contains(".")) {
            retorno = retorno.substring(retorno.lastIndexOf('.') + 1);
        }
        return retorno;
    }

    private static int lineCall() {
        final Throwable thr = new Throwable();
        thr.fillInStackTrace();

        final StackTraceElement[] ste = thr.getStackTrace();

        return ste[posicao].getLineNumber();
    }

    private static void generate(final String clazz, final String method, final int row, final String message, final boolean showMessage) {
        if (showMessage) {
            // Example output: "14:03:07 - Foo:42 - run - msg".
            System.out.println(timeLocal() + " - " + clazz + ":" + row + " - " + method + " - " + message);
        }
        // The reset runs even when nothing is printed, so the next direct call reads frame 2
        // again.
        posicao = POSICAO_INICIO_STACKTRACE;
    }

    private static String timeLocal() {
        // Shows only the local time of day, with no date.
        final SimpleDateFormat sdt = new SimpleDateFormat("HH:mm:ss");
        return sdt.format(new Date());
    }
}
