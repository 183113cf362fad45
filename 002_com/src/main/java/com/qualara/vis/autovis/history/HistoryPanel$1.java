package com.qualara.vis.autovis.history;
