package br.com.pelveria.svn;

import java.io.File;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.internal.wc.DefaultSVNOptions;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNCommitClient;
import org.tmatesoft.svn.core.wc.SVNCopyClient;
import org.tmatesoft.svn.core.wc.SVNDiffClient;
import org.tmatesoft.svn.core.wc.SVNInfo;
import org.tmatesoft.svn.core.wc.SVNLogClient;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNStatusClient;
import org.tmatesoft.svn.core.wc.SVNUpdateClient;
import org.tmatesoft.svn.core.wc.SVNWCClient;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * Implementações BASE comuns a todas outras necessárias para operações nos repositórios SVN
 * <p>
 * <b>Descrição:</b> Provê a Implementações BASE comuns a todas outras necessárias para operações nos repositórios SVN
 * <p>
 * <b>Objetivo:</b> Centralizar operações na API SVN equivalentes aos comandos CLI do SVN.
 * <p>
 * <b>Uso:</b> Utilizada por outras classes que abstraem operações de negócio na API SVN
 *
 */
abstract class BaseSvn implements Serializable {

    private static final long serialVersionUID = -3496675246015308546L;

    protected String login;

    protected String senha;

    protected List<String> log = new ArrayList<>();

    private LogSvn logUtil = new LogSvn();

    protected OutputStream outputStream;

    private SVNClientManager svnClientManager;

    /**
     * Construtor padrão
     */
    public BaseSvn() {
    }

    /**
     * Construtor para criar variáveis com base nas informações informadas
     *
     * @param log
     * @param login
     * @param senha
     * @param outputStream
     */
    public BaseSvn(List<String> log, String login, String senha, OutputStream outputStream) {
        // Keeps the caller's list itself rather than a copy, so every entry logged by this
        // instance also lands in that list; subclasses pass it on to helpers they create.
        this.log = log;
        this.login = login;
        this.senha = senha;
        this.outputStream = outputStream;
    }

    /**
     * @return {@link SVNClientManager}
     */
    private SVNClientManager getSvnClientManager() {
        // Created on first use and then reused, so login and senha are read only once; changing
        // them later does not affect clients already obtained here.
        if (svnClientManager == null) {
            DefaultSVNOptions defaultSVNOptions = new DefaultSVNOptions();
            // An authenticated manager needs both credentials; if either one is null, the
            // library's default authentication is used instead.
            if (login != null && senha != null) {
                svnClientManager = SVNClientManager.newInstance(defaultSVNOptions, login, senha);
            } else {
                svnClientManager = SVNClientManager.newInstance(defaultSVNOptions);
            }
        }
        return svnClientManager;
    }

    /**
     * @return {@link SVNWCClient}
     */
    public SVNWCClient getWCClient() {
        return getSvnClientManager().getWCClient();
    }

    /**
     * @return {@link SVNStatusClient}
     */
    protected SVNStatusClient getStatusClient() {
        return getSvnClientManager().getStatusClient();
    }

    /**
     * @return {@link SVNCommitClient}
     */
    protected SVNCommitClient getCommitClient() {
        return getSvnClientManager().getCommitClient();
    }

    /**
     * @return {@link SVNUpdateClient}
     */
    protected SVNUpdateClient getUpdateClient() {
        return getSvnClientManager().getUpdateClient();
    }

    /**
     * @return {@link SVNCopyClient}
     */
    protected SVNCopyClient getCopyClient() {
        return getSvnClientManager().getCopyClient();
    }

    /**
     * @return {@link SVNDiffClient}
     */
    protected SVNDiffClient getDiffClient() {
        return getSvnClientManager().getDiffClient();
    }

    /**
     * @return {@link SVNLogClient}
     */
    protected SVNLogClient getLogClient() {
        return getSvnClientManager().getLogClient();
    }

    /**
     * Verifica se no repositório informado existe algum conteúdo.<br>
     * Obs.: Não usa {@link SVNClientManager}, apenas {@link SVNRepository} com autenticação própria
     *
     * @param url
     * @return {@link Boolean}
     * @throws SVNException
     */
    public boolean existeRepositorio(URL url) throws SVNException {
        // Opens a fresh repository connection with the current login and senha, independent of the
        // cached client manager.
        SVNRepository svnRepository = SVNRepositoryFactory.create(SVNURL.parseURIEncoded(url.toString()));
        ISVNAuthenticationManager isvnAuthenticationManager = SVNWCUtil.createDefaultAuthenticationManager(this.login, this.senha.toCharArray());
        svnRepository.setAuthenticationManager(isvnAuthenticationManager);
        // An empty path means the URL itself, and -1 asks for the latest revision; any kind other
        // than NONE, file or directory, counts as existing.
        SVNNodeKind nodeKind = svnRepository.checkPath("", -1);
        return nodeKind != SVNNodeKind.NONE;
    }

    /**
     * Retorna URL do repositório onde a working copy está apontando
     *
     * @param pastaWorkingCopy
     * @return {@link URL}
     * @throws SVNException
     * @throws MalformedURLException
     */
    public URL getRepositorio(File pastaWorkingCopy) throws SVNException, MalformedURLException {
        SVNInfo svnInfo = getWCClient().doInfo(pastaWorkingCopy, SVNRevision.WORKING);
        String url = svnInfo.getURL().toString();
        // Always returns the URL with a trailing slash, e.g. ".../trunk" becomes ".../trunk/", so
        // a caller comparing URLs must supply the same form.
        if (!url.endsWith("/")) {
            url += "/";
        }
        return new URL(url);
    }

    public List<String> getLog() {
        return log;
    }

    public void setLog(List<String> log) {
        this.log = log;
    }

    protected void formatBegin(List<String> log, String value) {
        this.logUtil.formatBegin(log, value, this.outputStream);
    }

    protected void formatBegin(String value) {
        this.logUtil.formatBegin(this.log, value, this.outputStream);
    }

    protected void formatMiddle(String value) {
        this.logUtil.formatMiddle(this.log, value, this.outputStream);
    }

    protected void formatMiddle(List<String> log, String value) {
        this.logUtil.formatMiddle(log, value, this.outputStream);
    }

    protected void formatEnd(String value) {
        this.logUtil.formatEnd(this.log, value, this.outputStream);
    }

    protected void formatBeginMiddleEnd(String title, String[] values, OutputStream outputStream) {
        this.logUtil.formatBeginMiddleEnd(this.log, title, values, outputStream);
    }

    protected void formatBeginMiddleEnd(List<String> log, String title, String[] values, OutputStream outputStream) {
        this.logUtil.formatBeginMiddleEnd(log, title, values, outputStream);
    }

    public void cleanup(File pastaWorkingCopy) throws SVNException {
        // False keeps the working copy's cached properties while releasing locks left by
        // interrupted operations.
        getWCClient().doCleanup(pastaWorkingCopy, false);
    }

}
