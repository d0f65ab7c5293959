/*
 * Decides whether a file or folder should be left out of a commit by matching its absolute path
 * against fixed build and tool folder names and file suffixes. The String overload wraps the path
 * in a File and delegates. Each skipped path prints a marker line to standard output. Folder names
 * are matched with both '/' and '\' separators, and a name found after a resources segment is
 * kept.
 */
package br.com.pelveria.svn;

import java.io.File;

public class SvnUtils {

    public static boolean ignoraCommitArquivoOuPasta(String arquivo) {
        return ignoraCommitArquivoOuPasta(new File(arquivo));
    }

    /**
     * Checks run in order and the first match logs and returns true; if none matches, the result
     * is false.
     */
    public static boolean ignoraCommitArquivoOuPasta(File arquivo) {
        // @formatter:off
        if (ignoraPastaArquivo(arquivo,"dist")) {
            logIgnoreFileOrFolder(arquivo);
            return true;
        }
        if (ignoraPastaArquivo(arquivo,"bin")) {
            logIgnoreFileOrFolder(arquivo);
            return true;
        }
        if (ignoraPastaArquivo(arquivo,"build")) {
            logIgnoreFileOrFolder(arquivo);
            return true;
        }
        if (ignoraPastaArquivo(arquivo,"target")) {
            logIgnoreFileOrFolder(arquivo);
            return true;
        }
        if (ignoraPastaArquivo(arquivo,"overlays")) {
            logIgnoreFileOrFolder(arquivo);
            return true;
        }
        if (ignoraPastaArquivo(arquivo,"node_modules")) {
            logIgnoreFileOrFolder(arquivo);
            return true;
        }
        if (ignoraArquivoPastaTerminadoEm(arquivo,".iml")) {
            logIgnoreFileOrFolder(arquivo);
            return true;
        }
        if (ignoraArquivoPastaTerminadoEm(arquivo,"yarn.lock")) {
            logIgnoreFileOrFolder(arquivo);
            return true;
        }
        if (ignoraArquivoPastaTerminadoEm(arquivo,"package-lock.json")) {
            logIgnoreFileOrFolder(arquivo);
            return true;
        }

        // @formatter:on
        return false;
    }

    private static void logIgnoreFileOrFolder(File arquivo) {
        // Prints the absolute path followed by 50 '#' characters.
        System.out.println("# IGNORANDO " + arquivo.getAbsolutePath() + " " + "#".repeat(50));
    }

    /**
     * Matches when the path ends with the separator plus the name, or contains it as a whole
     * segment. A match is kept (false) when "resources" appears at or before the first index of
     * the name. So /p/src/main/resources/target/x is kept, while /p/target/resources/x is skipped
     * because "target" comes first.
     */
    private static boolean ignoraPastaArquivo(File curPasta, String nomePasta) {
        if (curPasta.getAbsolutePath().endsWith("/" + nomePasta)
                || curPasta.getAbsolutePath().contains("/" + nomePasta + "/")) {
            if (!(curPasta.getAbsolutePath().contains("/resources/")
                    && curPasta.getAbsolutePath().indexOf("/resources/") <= curPasta.getAbsolutePath()
                            .indexOf(nomePasta))) {
                return true;
            }
            // não ignoro resource/target
        }
        if (curPasta.getAbsolutePath().endsWith("\\" + nomePasta)
                || curPasta.getAbsolutePath().contains("\\" + nomePasta + "\\")) {
            if (curPasta.getAbsolutePath().contains("\\resources\\")
                    && curPasta.getAbsolutePath().indexOf("\\resources\\") <= curPasta.getAbsolutePath()
                            .indexOf(nomePasta)) {
                // não ignoro resource/target
                return false;
            }
            return true;
        }
        return false;
    }

    private static boolean ignoraArquivoPastaTerminadoEm(File arquivo, String extensao) {
        // Plain endsWith on the whole absolute path with no separator check, so /a/myyarn.lock
        // also matches.
        return arquivo.getAbsolutePath().endsWith(extensao);
    }

}
