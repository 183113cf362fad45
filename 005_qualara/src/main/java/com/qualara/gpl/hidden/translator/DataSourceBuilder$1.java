package com.qualara.gpl.hidden.translator;

/*SYNTHETIC*/ class DataSourceBuilder$1
{
}
