package br.com.pelveria.svn;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.ISVNEventHandler;
import org.tmatesoft.svn.core.wc.SVNEvent;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNUpdateClient;

/**
 * Classe que atende a operação de checkout no repositório
 * <p>
 * <b>Descrição:</b> Permite criar uma cópia em uma determinada pasta de acordo com a URL do repositório e a revisão desejada
 * (por padrão a última versão)
 * <p>
 * <b>Objetivo:</b> Este comando "baixa" uma versão limpa do código do repositório. É a versão inicial do código que você pode compilar
 * em classes ou trabalhar e modificar para fazer novas versões.
 * <p>
 * <b>Uso:</b> Equivale ao comando <code>svn checkout URL PASTA</code>, que cria na pasta informada uma working copy com a versão
 * mais recente da URL informada.
 *
 */
class CheckoutSvn extends BaseSvn {

    private static final long serialVersionUID = -8759154546425267411L;

    public CheckoutSvn(List<String> log, String login, String senha, OutputStream outputStream) {
        super(log, login, senha, outputStream);
    }

    public void checkout(URL urlOrigem, File pastaTrabalho) throws SVNException {
        checkout(urlOrigem, pastaTrabalho, 0);
    }

    public void checkout(URL urlOrigem, File pastaTrabalho, long revisaoDesejada) throws SVNException {
        System.out.println("CHECKOUT: " + urlOrigem.toString() + " em " + pastaTrabalho.getAbsolutePath());
        formatBegin(this.log, "CHECKOUT");
        formatMiddle(this.log, "URL: " + urlOrigem);
        formatMiddle(this.log, "FOLDER: " + pastaTrabalho.getAbsolutePath());

        SVNUpdateClient updateClient = getUpdateClient();
        // False means svn:externals definitions are fetched along with the main tree.
        updateClient.setIgnoreExternals(false);
        updateClient.setEventHandler(new ISVNEventHandler() {
            @Override
            public void checkCancelled() {
                //
            }

            @Override
            public void handleEvent(SVNEvent svnEvent, double progress) {
                // Runs for every item written, so a large tree produces one log line per file.
                String mensagem = "CHECKOUT: " + svnEvent.getFile().getPath();
                formatMiddle(log, mensagem);
            }
        });

        SVNRevision revisao;
        
        // Revisão 0 indica a última revisão (HEAD)
        if (0 == revisaoDesejada) {
            revisao = SVNRevision.HEAD;
        } else {
            revisao = SVNRevision.create(revisaoDesejada);
        }

        // The same revision is used as peg and operative revision, so the URL is resolved at that
        // revision, and an obstructing unversioned file makes the call fail. The returned number
        // is the concrete revision, so HEAD is logged as a number.
        long revision = updateClient.doCheckout(SVNURL.parseURIEncoded(urlOrigem.toString()), pastaTrabalho, revisao, revisao, SVNDepth.INFINITY, false);
        formatMiddle("Revisão: " + revision);
        formatEnd("CHECKOUT");
    }

}
