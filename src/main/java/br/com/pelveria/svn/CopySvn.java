package br.com.pelveria.svn;

import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.ISVNEventHandler;
import org.tmatesoft.svn.core.wc.SVNCopyClient;
import org.tmatesoft.svn.core.wc.SVNCopySource;
import org.tmatesoft.svn.core.wc.SVNEvent;
import org.tmatesoft.svn.core.wc.SVNRevision;

/**
 * Classe responsável por copinar repositório SVN
 * <p>
 * <b>Descrição:</b> Usado para copinar diretórios e arquivos de uma URL de repositório para outra. A cópia é normalmente usada para
 * branchear e marcar projetos. O mesmo não permitirá cria pastas aninhadas
 * <p>
 * <b>Objetivo:</b> Fazer cópia de um repositório SVN para outro de forma completa
 * <p>
 * <b>Uso:</b> Use este comando para copiar um repositório grande/completo para outro caminho.
 * <p>
 * <b>Restrições:</b> O repositório de origem deve existir e o de destino não pode existir.
 *
 */
class CopySvn extends BaseSvn {

    private static final long serialVersionUID = -6504391246130847233L;

    public CopySvn(List<String> log, String login, String senha, OutputStream outputStream) {
        super(log, login, senha, outputStream);
    }

    /**
     * Cópia um repositório para outro caminho
     *
     * @param urlOrigem
     * @param urlDestino
     * @param comentario
     * @throws Exception
     */
    public void copy(URL urlOrigem, URL urlDestino, String comentario) throws Exception {

        // The source must exist and the destination must not; both checks contact the server with
        // this instance's credentials.
        if (existeRepositorio(urlOrigem) == false) {
            throw new Exception("Repositório " + urlOrigem.toString() + " NÃO Localizado ");
        }

        if (existeRepositorio(urlDestino)) {
            throw new Exception("Repositório " + urlDestino.toString() + " JÁ existe ");
        }

        // Copies the source as it is at HEAD, with no separate peg revision.
        SVNCopySource svnCopySource = new SVNCopySource(SVNRevision.UNDEFINED, SVNRevision.HEAD, SVNURL.parseURIEncoded(urlOrigem.toString()));
        SVNCopySource[] svnCopySources = { svnCopySource };
        SVNCopyClient svnCopyClient = getCopyClient();
        svnCopyClient.setEventHandler(new ISVNEventHandler() {
            @Override
            public void checkCancelled() {
                //Nada implementado
            }

            @Override
            public void handleEvent(SVNEvent svnEvent, double arg1) {
                if (svnEvent == null || svnEvent.getFile() == null) {
                    return;
                }

                String mensagem = "COPY: " + svnEvent.getFile().getPath();
                formatMiddle(log, mensagem);

            }

        });
        // Not a move, and parents are not created, so the destination's parent folder must already
        // exist, and an existing destination makes the call fail. The copy happens on the server
        // as one commit with comentario as its message.
        SVNCommitInfo svnCommitInfo = svnCopyClient.doCopy(svnCopySources, SVNURL.parseURIEncoded(urlDestino.toString()), false, false, true, comentario, null);

        formatBeginMiddleEnd(log, "COPY", new String[] { "URL ORIGEM: " + urlOrigem, "URL DESTINO: " + urlDestino, "REVISÃO: " + svnCommitInfo.getNewRevision() }, this.outputStream);
    }

}
