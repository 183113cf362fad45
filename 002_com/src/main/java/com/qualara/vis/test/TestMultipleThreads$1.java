package com.qualara.vis.test;
