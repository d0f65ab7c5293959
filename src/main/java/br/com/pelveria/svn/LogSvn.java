/*
 * Formats log lines as begin, middle and end markers and records each one in three places: the
 * given list, the given output stream with a trailing newline, and LogUtils.generate. The list and
 * stream come in on every call, so the class keeps no state.
 */
package br.com.pelveria.svn;

import br.com.pelveria.util.LogUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class LogSvn {

    /**
     * Uses the class's simple name as the title; MergeSvn.class gives "MergeSvn".
     */
    public <T> void formatBeginMiddleEnd(List<String> log, Class<T> classe, String[] linhas, OutputStream outputStream) {
        formatBeginMiddleEnd(log, classe.getSimpleName(), linhas, outputStream);
    }

    public void formatBegin(List<String> log, String value, OutputStream outputStream) {
        String formattedValue = "# INICIO ".concat(value).concat(" ").concat("#".repeat(70));
        log.add(formattedValue);
        addLogOutputStream(formattedValue, outputStream);
    }

    public void formatMiddle(List<String> log, String value, OutputStream outputStream) {
        String formattedValue = "# ".concat(value);
        log.add(formattedValue);
        addLogOutputStream(formattedValue, outputStream);
    }

    public void formatEnd(List<String> log, String value, OutputStream outputStream) {
        String formattedValue = "# FIM ".concat(value).concat(" ").concat("#".repeat(70));
        log.add(formattedValue);
        addLogOutputStream(formattedValue, outputStream);
    }

    /**
     * Echoes the raw title and values to standard output, then writes a begin line (with two
     * spaces after the title), one "### " line per value and an end line, in that order.
     */
    public void formatBeginMiddleEnd(List<String> log, String title, String[] values, OutputStream outputStream) {
        System.out.println(title);
        for (int i = 0; i < values.length; i++) {
            System.out.println(values[i]);
        }

        String inicio = "# INICIO ".concat(title).concat(" ").concat(" ").concat("#".repeat(70));
        log.add(inicio);
        addLogOutputStream(inicio, outputStream);

        for (String linha : values) {
            String meio = "### ".concat(linha);
            log.add(meio);
            addLogOutputStream(meio, outputStream);
        }

        String fim = "# FIM ".concat(title).concat(" ").concat("#".repeat(70));
        log.add(fim);
        addLogOutputStream(fim, outputStream);
    }

    /**
     * Each caller adds the line to the list before this runs, so a failed write still leaves it in
     * the list; the IOException becomes a RuntimeException.
     */
    private void addLogOutputStream(String formattedValue, OutputStream outputStream) {
        try {
            outputStream.write(formattedValue.concat("\n").getBytes());
            LogUtils.generate(formattedValue);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
