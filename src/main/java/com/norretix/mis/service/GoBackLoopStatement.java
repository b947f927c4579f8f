/*
 * Package-private checked exception that adds nothing beyond Exception itself.
 */
package com.norretix.mis.service;

class GoBackLoopStatement extends Exception {

    private static final long serialVersionUID = 1L;

    public GoBackLoopStatement() {
    }

}
