package com.priveren.keyrisdk.entity.session

/**
 * The parameters the widget's page sent with the session; nothing on the device reads them.
 */
internal class UserParameters
