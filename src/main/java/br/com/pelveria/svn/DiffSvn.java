/*
 * Diffs a working-copy path against the repository, from HEAD to WORKING. The output goes to a
 * temporary file, which is read back through FileSvnUtils. Its lines are logged as one joined
 * entry and also returned as a list.
 */
package br.com.pelveria.svn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.wc.SVNDiffClient;
import org.tmatesoft.svn.core.wc.SVNRevision;

/**
 * Classe para realizar e documentar diferença entre working copy e repositório
 */
class DiffSvn extends BaseSvn {

    private static final long serialVersionUID = -7046346153335029307L;

    public DiffSvn(List<String> log, String login, String senha, OutputStream outputStream) {
        super(log, login, senha, outputStream);
    }

    public List<String> diff(File arquivo) throws Exception {
        if (!arquivo.exists()) {
            throw new Exception("Pasta trabalho " + arquivo.getAbsolutePath() + " NÃO Localizado ");
        }

        formatBegin("DIFF");
        SVNDiffClient diffClient = getDiffClient();
        // Cria arquivo temporário
        File arquivoDiff = File.createTempFile("gpd-fx-diff", ".txt");
        // The temp file is removed only when the JVM exits, not when this method returns.
        arquivoDiff.deleteOnExit();

        // Try-with-resources closes the stream, so the diff is fully written before the file is
        // read back.
        try (OutputStream os = new FileOutputStream(arquivoDiff)) {
            diffClient.doDiff(arquivo, SVNRevision.UNDEFINED, SVNRevision.HEAD, SVNRevision.WORKING, SVNDepth.INFINITY, true, os, null);
        }

        this.formatMiddle(String.join("\n", FileSvnUtils.content(arquivoDiff)));
        formatBegin("FIM");
        // The file is read a second time here, separately from the read that went into the log.
        return FileSvnUtils.content(arquivoDiff);
    }
}
