package com.qualara.vis.implementation;

/*synthetic*/ class CredentialsImpl$1 {
}
