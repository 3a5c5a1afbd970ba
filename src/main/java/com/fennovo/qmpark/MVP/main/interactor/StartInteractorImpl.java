/*
 * Gives the start-screen interactor a class with no body, which StartPresenterImpl instantiates.
 */
package com.fennovo.qmpark.MVP.main.interactor;

public class StartInteractorImpl  implements StartInteractor 
{
}
