/*
 * Reintegrates a repository branch into an existing working copy. It checks that the URL and the
 * folder exist, logs the start, and registers an event handler that logs each file the merge
 * reports. It then runs the reintegrate merge at the HEAD revision and logs the URL, the folder
 * and the end marker.
 */
package br.com.pelveria.svn;

import java.io.File;
import java.io.OutputStream;
import java.io.Serial;
import java.net.URL;
import java.util.List;

import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.ISVNEventHandler;
import org.tmatesoft.svn.core.wc.SVNDiffClient;
import org.tmatesoft.svn.core.wc.SVNEvent;
import org.tmatesoft.svn.core.wc.SVNRevision;

/**
 * Classe utilizada para realizar um merge (reintegrate) na pasta de trabalho
 */
class MergeSvn extends BaseSvn {

    @Serial
    private static final long serialVersionUID = 7512633402234527489L;

    public MergeSvn(List<String> log, String login, String senha, OutputStream outputStream) {
        super(log, login, senha, outputStream);
    }

    /**
     * Either failed precondition throws before anything is logged.
     */
    public void merge(URL url, File pastaTrabalho) throws Exception {
        if (!existeRepositorio(url)) {
            throw new Exception("Repositório " + url.toString() + " NÃO localizado");
        }
        if (!pastaTrabalho.exists()) {
            throw new Exception("Pasta de trabalho " + pastaTrabalho.getAbsolutePath() + " NÃO localizado");
        }

        this.formatBegin(log, "MERGE");
        this.formatMiddle(log, "FOLDER: " + pastaTrabalho.getAbsolutePath() + " URL: " + url);

        SVNDiffClient diffClient = getDiffClient();

        diffClient.setEventHandler(new ISVNEventHandler() {
            @Override
            public void checkCancelled() {
            }

            @Override
            public void handleEvent(SVNEvent svnEvent, double progress) {
                // Events without a file are skipped, and checkCancelled never cancels.
                if ((svnEvent != null) && (svnEvent.getFile() != null)) {
                    String mensagem = "MERGE: " + svnEvent.getFile().getPath();
                    formatMiddle(log, mensagem);
                }
            }
        });

        // The last argument is dryRun=false, so the merged changes are written into pastaTrabalho
        // instead of only being reported.
        diffClient.doMergeReIntegrate(SVNURL.parseURIEncoded(url.toString()), SVNRevision.HEAD, pastaTrabalho, false);

        this.formatMiddle("URL: " + url);
        this.formatMiddle("PASTA: " + pastaTrabalho);
        this.formatEnd("MERGE");
    }
}
