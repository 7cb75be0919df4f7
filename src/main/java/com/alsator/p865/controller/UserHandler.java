/*
 * Signs in once, when constructed, and copies the result into the shared user. It also gives every
 * profile container a logout command on top of the base commands.
 */
package com.alsator.p865.controller;

import com.alsator.p865.commands.ICommand;
import com.alsator.p865.signin.SignInService;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerProfile;

/**
 * Signs the user in through the sign-in service and gives profiles their logout command.
 */
public class UserHandler extends BaseHandler {
    public UserHandler(SignInService signInService) {
        super();
        // If sign-in fails, the user is left untouched and stays unauthenticated.
        if (signInService.signIn()) {
            // Metadata 1 is the value that "{user.1}" placeholders resolve to in BaseHandler.
            _model.getUser().setValueForMetadata(1, signInService.getUserName());
            _model.getUser().setIsAuthenticated(true);
            _model.getUser().setState(signInService.getState());
        }
    }

    @Override
    protected void initializeContainer(ContainerBase container) {
        // super runs first so profiles still receive the load, select, back and home commands.
        super.initializeContainer(container);
        if (container instanceof ContainerProfile) {
            ((ContainerProfile) container).setCommandLogout(new ICommand() {
                public boolean canExecute(Object parameter) {
                    return _model.getUser().getIsAuthenticated();
                }

                public void execute(Object parameter) {
                    // Logout only clears the flag. After that, canExecute returns false until
                    // something authenticates the user again.
                    _model.getUser().setIsAuthenticated(false);
                }
            });
        }
    }
}
