/*
 * Defines the two operating system kinds the utilities can report.
 */
package br.com.pelveria.svn;

public enum OperationSystemType {
    WINDOWS, LINUX
}
