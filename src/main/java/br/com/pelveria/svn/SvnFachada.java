/*
 * Single entry point for Subversion operations. The constructor builds one operation object per
 * command (checkout, copy, delete, switch, commit, merge, status, diff), all sharing the same
 * credentials, output stream and one log list, and most public methods just delegate to one of
 * them. That list collects the log of every delegated call until limpaLog clears it. Two
 * operations run here directly through SvnOperationFactory: descarte reverts a working copy and
 * deletes what is still uncommitted, and list reads the immediate folders under tags or branches.
 */
package br.com.pelveria.svn;

import br.com.pelveria.util.LogUtils;

import java.io.File;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.wc.ISVNEventHandler;
import org.tmatesoft.svn.core.wc.SVNEvent;
import org.tmatesoft.svn.core.wc.SVNWCUtil;
import org.tmatesoft.svn.core.wc2.SvnList;
import org.tmatesoft.svn.core.wc2.SvnOperationFactory;
import org.tmatesoft.svn.core.wc2.SvnRevert;
import org.tmatesoft.svn.core.wc2.SvnTarget;

/**
 * Classe fachada utilizada para efetuar as operações no repositório do subversion
 */
public class SvnFachada {

    private final CheckoutSvn checkoutSvn;

    private final SwitchSvn switchSvn;

    private final CopySvn copySvn;

    private final DeleteSvn deleteSvn;

    private final CommitSvn commitSvn;

    private final MergeSvn mergeSvn;

    private final StatusSvn statusSvn;

    private final DiffSvn diffSvn;

    /**
     * Read by list for authentication; setLogin changes only this field, not the credentials
     * already handed to the operation objects in the constructor.
     */
    private String login;

    private String senha;

    private List<String> log;

    public SvnFachada(String login, String senha, OutputStream outputStream) {
        this.login = login;

        this.senha = senha;

        // Created once and passed to every operation object, so all of them receive this same
        // list.
        this.log = new ArrayList<>();

        this.checkoutSvn = new CheckoutSvn(log, login, senha, outputStream);

        this.copySvn = new CopySvn(log, login, senha, outputStream);

        this.deleteSvn = new DeleteSvn(log, login, senha, outputStream);

        this.switchSvn = new SwitchSvn(log, login, senha, outputStream);

        this.commitSvn = new CommitSvn(log, login, senha, outputStream);

        this.mergeSvn = new MergeSvn(log, login, senha, outputStream);

        this.statusSvn = new StatusSvn(log, login, senha, outputStream);

        this.diffSvn = new DiffSvn(log, login, senha, outputStream);
    }

    /**
     * @return the login
     */
    public String getLogin() {
        return login;
    }

    /**
     * @param login the login to set
     */
    public void setLogin(String login) {
        this.login = login;
    }

    /**
     * @return the senha
     */
    public String getSenha() {
        return senha;
    }

    /**
     * @param senha the senha to set
     */
    public void setSenha(String senha) {
        this.senha = senha;
    }

    public void checkout(URL repositorio, File workingCopy) throws Exception {
        checkoutSvn.checkout(repositorio, workingCopy);
    }

    public void checkout(URL repositorio, File workingCopy, long revisao) throws Exception {
        checkoutSvn.checkout(repositorio, workingCopy, revisao);
    }

    public void copy(URL repositorioOrigem, URL repositorioDestino, String comentario) throws Exception {
        copySvn.copy(repositorioOrigem, repositorioDestino, comentario);
    }

    public void delete(URL repositorio, String comentario) throws Exception {
        deleteSvn.delete(repositorio, comentario);
    }

    public void switchSvn(URL repositorio, File workingCopy) throws Exception {
        switchSvn.switchSvn(repositorio, workingCopy);
    }

    public void commit(URL repositorio, File workingCopy, Collection<String> listaArquivoIgnorar, String comentario) throws Exception {
        commitSvn.commit(repositorio, workingCopy, listaArquivoIgnorar, comentario);
    }

    public void merge(URL repositorio, File workingCopy) throws Exception {
        mergeSvn.merge(repositorio, workingCopy);
    }

    /**
     * The status list is dropped here; listaArquivoNaoComitado returns it.
     */
    public void status(File workingCopy) throws Exception {
        statusSvn.status(workingCopy);
    }

    /**
     * The existence, conflict, repository URL and cleanup helpers are all reached through
     * commitSvn.
     */
    public boolean existeRepositorio(URL url) throws Exception {
        return commitSvn.existeRepositorio(url);
    }

    public void verificaConflito(File pastaTrabalho) throws Exception {
        commitSvn.verificaConflito(pastaTrabalho);
    }

    public URL getRepositorio(File pastaWorkingCopy) throws SVNException, MalformedURLException {
        return commitSvn.getRepositorio(pastaWorkingCopy);
    }

    public void limpaLog() {
        log.clear();
    }

    /**
     * Returns the shared list itself, not a copy, so later operations keep adding to what the
     * caller holds.
     */
    public List<String> getLog() {
        return log;
    }

    public List<StatusArquivoForm> listaArquivoNaoComitado(File pastaTrabalho) throws Exception {
        return statusSvn.status(pastaTrabalho);
    }

    /**
     * A relative name resolves against the process working directory.
     */
    public List<String> diferencaArquivo(String nomeArquivo) throws Exception {
        File arquivo = new File(nomeArquivo);
        return diffSvn.diff(arquivo);
    }

    /**
     * Builds and returns its own log list, separate from the shared log. Any failure, including
     * the RuntimeException from a file that cannot be deleted, is rethrown as a plain Exception
     * carrying only the original message.
     */
    public List<String> descarte(File pastaTrabalho, OutputStream outputStream) throws Exception {
        try {
            LogSvn logUtil = new LogSvn();
            List<String> logDescarte = new ArrayList<>();

            logUtil.formatBegin(logDescarte, "DESCARTE", outputStream);

            SvnOperationFactory svnOperationFactory = new SvnOperationFactory();
            try {
                svnOperationFactory.setEventHandler(new ISVNEventHandler() {
                    @Override
                    public void handleEvent(SVNEvent svnEvent, double progress) throws SVNException {
                        // Logs each file the revert reports; events without a file are ignored.
                        if (svnEvent.getFile() != null) {
                            String mensagem = "REVERT: " + svnEvent.getFile();
                            logUtil.formatMiddle(logDescarte, mensagem, outputStream);
                        }
                    }

                    @Override
                    public void checkCancelled() {
                        //Default Method
                    }
                });

                final SvnRevert svnRevert = svnOperationFactory.createRevert();
                svnRevert.setSingleTarget(SvnTarget.fromFile(pastaTrabalho));
                // Reverts recursively through the whole tree, also restoring directories missing
                // from disk and clearing changelist membership.
                svnRevert.setDepth(SVNDepth.INFINITY);
                svnRevert.setRevertMissingDirectories(true);
                svnRevert.setClearChangelists(true);
                svnRevert.run();

                //Apaga todos os arquivos não versionados da msm pasta
                List<StatusArquivoForm> listaArquivoNaoComitado = listaArquivoNaoComitado(pastaTrabalho);
                // The status call returns entries that are neither normal nor ignored and not
                // excluded by SvnUtils.ignoraCommitArquivoOuPasta. It returns an empty list when
                // pastaTrabalho has no .svn folder, and in that case nothing is deleted.
                listaArquivoNaoComitado.forEach(af -> {
                    //deleta todos os arquivos que não é a pasta de trabalho
                    if (!af.getArquivo().equals(pastaTrabalho.getAbsolutePath())) {
                        logUtil.formatMiddle(logDescarte, "Apagando arquivo: " + af.getArquivo(), outputStream);
                        // remove deletes directories recursively and throws on the first entry it
                        // cannot delete, which stops the remaining deletions.
                        FileSvnUtils.remove(new File(af.getArquivo()));
                    }
                });

                logUtil.formatEnd(logDescarte, "DESCARTE", outputStream);
            } catch (SVNException ex) {
                LogUtils.generate(ex);
                throw new Exception(ex.getMessage());
            } finally {
                // The factory is disposed whether the revert succeeds or fails.
                svnOperationFactory.dispose();
            }

            // Reached only after the revert and deletions succeed; formatBeginMiddleEnd also
            // echoes this summary to standard output.
            logUtil.formatBeginMiddleEnd(logDescarte, "DESCARTAR ALTERAÇÕES",
                    new String[]{"Working Copy " + pastaTrabalho.getAbsolutePath() + " DESCARTADO (REVERT)"}, outputStream);

            return logDescarte;
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
    }

    public void cleanup(File pastaTrabalho) throws Exception {
        commitSvn.cleanup(pastaTrabalho);
    }

    public Collection<String> listTags(final String repoUrl) {
        return list(repoUrl, "tags");
    }

    public Collection<String> listBranches(final String repoUrl) {
        return list(repoUrl, "branches");
    }

    /**
     * Appends "tags" or "branches" to repoUrl and lists one level deep (IMMEDIATES). Only
     * directory entries with a non-empty name are kept, so children v1 (folder) and notas.txt
     * (file) yield [v1].
     */
    private Collection<String> list(String repoUrl, String tagBranch) {
        final SvnOperationFactory opFactory = new SvnOperationFactory();
        try {
            // Uses the facade's current login and senha, so values set through the setters take
            // effect here.
            final ISVNAuthenticationManager authManager = SVNWCUtil.createDefaultAuthenticationManager(login, senha.toCharArray());
            opFactory.setAuthenticationManager(authManager);
            final SVNURL branchesUrl = SVNURL.parseURIEncoded(repoUrl).appendPath(tagBranch, false);
            final SvnList list = opFactory.createList();
            list.setDepth(SVNDepth.IMMEDIATES);
            list.setSingleTarget(SvnTarget.fromURL(branchesUrl));
            final List<String> branchNames = new ArrayList<>();
            list.setReceiver((svnTarget, svnDirEntry) -> {
                if (svnDirEntry.getName() != null && !svnDirEntry.getName().isEmpty() &&
                        svnDirEntry.getKind() == SVNNodeKind.DIR) {
                    branchNames.add(svnDirEntry.getName());
                }
            });
            list.run();
            return branchNames;
        } catch (SVNException e) {
            LogUtils.generate(e);
            throw new RuntimeException(e);
        } finally {
            opFactory.dispose();
        }
    }
}
